/*
 * Converts SDK login results into GameUserInfo, fills gaps in a GameRoleInfo with defaults, and
 * maps profession codes to another numbering, all through one lazily created shared instance. Both
 * user mapping methods return null for null input. completeRoleInfo builds a new object rather
 * than editing its argument.
 */
package im.yixin.gamesdk.base.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import im.yixin.gamesdk.base.entity.GameRoleInfo;
import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.storage.UserDataStore;
import im.yixin.sdk.services.bean.UserInfo;
import im.yixin.sdk.services.bean.YxLogincallBack;

public class TypeMapperFactory {

  /**
   * volatile is needed for double-checked locking, so another thread never sees a partly built
   * instance; the second null check inside the lock stops two racing threads from each creating
   * one.
   */
  private static volatile TypeMapperFactory sInstance;

  public static TypeMapperFactory get() {
    if (sInstance == null) {
      synchronized (TypeMapperFactory.class) {
        if (sInstance == null) {
          sInstance = new TypeMapperFactory();
        }
      }
    }
    return sInstance;
  }

  public GameUserInfo mapper(UserInfo userInfo) {
    if (userInfo == null) {
      return null;
    }
    GameUserInfo guinfo = new GameUserInfo();
    guinfo.uid = userInfo.uid;
    // The token is taken from UserDataStore's current value, not from userInfo, so the result
    // depends on what was stored before this call.
    guinfo.token = UserDataStore.get().getToken();
    
    return guinfo;
  }

  private boolean isVerified(String state) {
    return TextUtils.equals("是", state);
  }

  public GameUserInfo mapper(YxLogincallBack cb) {
    if (cb == null) {
      return null;
    }
    GameUserInfo uinfo = new GameUserInfo();
    // Only uid, token and userName are copied from the login callback.
    uinfo.uid = cb.userId;
    uinfo.token = cb.token;
    uinfo.userName = cb.userName;
    return uinfo;
  }

  /**
   * 补全游戏role信息，字段为空时填充默认值
   */
  public GameRoleInfo completeRoleInfo(@NonNull GameRoleInfo roleInfo) {
    // Only these eight fields are set on the new object. For example, a gameRoleLevel of null or
    // "" becomes "1", while vipLevel, gameBalance and experience fall back to an empty string.
    GameRoleInfo defRoleInfo = new GameRoleInfo();
    defRoleInfo.gameRoleId = getDefValue(roleInfo.gameRoleId, "01234567");
    defRoleInfo.gameRoleName = getDefValue(roleInfo.gameRoleName, "Diablo");
    defRoleInfo.gameRoleLevel = getDefValue(roleInfo.gameRoleLevel, "1");
    defRoleInfo.serverName = getDefValue(roleInfo.serverName, "奥格瑞玛");
    defRoleInfo.serverId = getDefValue(roleInfo.serverId, "098765");
    defRoleInfo.vipLevel = getDefValue(roleInfo.vipLevel, "");
    defRoleInfo.gameBalance = getDefValue(roleInfo.gameBalance, "");
    defRoleInfo.experience = getDefValue(roleInfo.experience, "");
    return defRoleInfo;
  }

  private boolean isEmpty(String val) {
    return TextUtils.isEmpty(val);
  }

  private String getDefValue(String val, String def) {
    // TextUtils.isEmpty treats both null and the zero-length string as empty, so either one yields
    // def.
    if (TextUtils.isEmpty(val)) {
      return def;
    }

    return val;
  }


  /**
   * 映射游戏角色类型
   * @param type 职业
   */
  public int mapperRoleType(int type) {
    // Any code other than 1, 2 or 3, including 0 and negatives, keeps the default 1. For example,
    // 1 becomes 2, 2 becomes 4 and 3 stays 3.
    int mapperType = 1;
    switch (type){
      case 1: mapperType = 2;
        break;
      case 2: mapperType = 4;
        break;
      case 3: mapperType = 3;
        break;
    }
    return mapperType;
  }

  


}
