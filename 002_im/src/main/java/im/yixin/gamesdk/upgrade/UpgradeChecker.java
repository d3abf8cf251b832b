/*
 * Decides whether a received game package counts as an upgrade for the running client.
 */
package im.yixin.gamesdk.upgrade;

import android.text.TextUtils;

import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.meta.YXGamePackage;
import im.yixin.util.Util;

public class UpgradeChecker {

    /**
     * 判断是否需要升级
     */
    public static boolean shouldUpgrade(YXGamePackage gp) {
        //判定gameId是否相同，不相同，不作为获取游戏升级策略
        if (TextUtils.isEmpty(gp.getGameId())) {
            return false;
        }
        // Ids are compared case-insensitively, so "ABC" and "abc" match.
        String gameId = MetaInfo.getGameId().toLowerCase();
        String gameIdReq = gp.getGameId().toLowerCase();
        if (!TextUtils.equals(gameId, gameIdReq)) {
            return false;
        }
        //升级策略的版本号和客户端本身的版本号比较,高于客户端则升级
        int clientVersionCode = MetaInfo.versionCode();
        int upgradeVersionCode = gp.getVersionCode();
        // Example: client code 10 and package code 12 give true; an equal or lower code falls
        // through to the version-name comparison.
        if (upgradeVersionCode > clientVersionCode) {
            return true;
        }
        String clientVersionName = MetaInfo.versionName();
        if (TextUtils.isEmpty(clientVersionName)) {
            // With no client version name there is nothing to compare, so a package with an equal
            // or lower code is not an upgrade.
            return false;
        }
        String upgradeVersionName = gp.getVersionName();
        return Util.isNewVersion(upgradeVersionName, clientVersionName);
    }
}
