/*
 * Caches the current user's info per account. It is driven by account events: login and init open
 * the database for a uid, and init also loads the cached info into memory. Logout clears the
 * table, closes the helper and forgets the uid. The database file for each uid sits in its own
 * directory, chosen through DBOpenHelper.DBContext. saveGameUserInfo writes the uid, name and
 * token, and the getters read only the in-memory copy.
 */
package im.yixin.gamesdk.storage;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.impl.FuncProvider;
import im.yixin.gamesdk.intef.IAccountObserver;

public class UserDataStore implements IAccountObserver {

    private static final String KEY_USER_VERIFIED = "user_verified";
    private static final String KEY_USER_AGE = "user_age";
    private static final String KEY_USER_BIRTHDAY = "user_birthday";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_REAL_NAME = "user_real_name";
    private static final String KEY_USER_TOKEN = "user_token";

    private DBOpenHelper mDBHelper;

    private GameUserInfo mCurrentInfo;
    private static UserDataStore sInstance;
    private DBOpenHelper.DBContext mDBContext;

    private String currentUid;

    public static UserDataStore get() {
        if (sInstance == null) {
            synchronized (UserDataStore.class) {
                if (sInstance == null) {
                    sInstance = new UserDataStore();
                }
            }
        }
        return sInstance;
    }

    /**
     * The same uid does not reopen the database. Switching uid first closes the previous helper.
     */
    private void openDatabase(String uid) {
        if (TextUtils.equals(currentUid, uid)) {
            return;
        }
        if (mDBHelper != null) {
            mDBHelper.close();
        }
        // The DBContext is reused and only its uid changes. The new helper opens its file lazily,
        // so it picks up the uid just set.
        mDBHelper = new DBOpenHelper(ensureContext(uid));
        currentUid = uid;
    }

    private Context ensureContext(String uid) {
        base = FuncProvider.get().provideContext();
        if (mDBContext == null) {
            mDBContext = new DBOpenHelper.DBContext(base);
        }
        mDBContext.setUid(uid);
        return mDBContext;
    }

    private void closeDatabase() {
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
    }

    @Override
    public void onAccountLogout() {
        // Every row for the current account is removed before closing, so a later init for that
        // uid finds no cached entries.
        mCurrentInfo = null;

        if (mDBHelper != null) {
            mDBHelper.clearAllEntry();
        }
        closeDatabase();

        // Resetting the uid makes the next login for the same uid reopen the database.
        currentUid = null;
    }

    @Override
    public void onAccountLogin(String uid) {
        openDatabase(uid);
    }

    @Override
    public void onAccountInit(String uid) {
        openDatabase(uid);

        // Missing keys read as null, so mCurrentInfo is always a new object here, even when every
        // field is null.
        mCurrentInfo = parseFromDB();
    }

    private Context base;

    /**
     * 根据反馈信息保存缓存内容，包括token和用户信息
     * @param userInfo
     */
    public void saveGameUserInfo(GameUserInfo userInfo) {
        // The in-memory copy is replaced even by null, which skips the database write. mDBHelper
        // has no null check, so login or init must have opened it first.
        this.mCurrentInfo = userInfo;
        if (userInfo == null) {
            return;
        }

        mDBHelper.saveEntry(KEY_USER_ID, userInfo.uid);
        mDBHelper.saveEntry(KEY_USER_NAME, userInfo.userName);
        mDBHelper.saveEntry(KEY_USER_TOKEN, userInfo.token);
    }

    /**
     * 从数据库读取用户信息
     * @return
     */
    public GameUserInfo parseFromDB() {
        GameUserInfo userInfo = new GameUserInfo();

        // Only uid, userName and token are restored. Any other GameUserInfo field keeps its
        // default.
        userInfo.uid = mDBHelper.readEntry(KEY_USER_ID, null);
        userInfo.userName = mDBHelper.readEntry(KEY_USER_NAME, null);
        userInfo.token = mDBHelper.readEntry(KEY_USER_TOKEN, null);
        return userInfo;
    }

    /**
     * Returns an Integer as it is and parses anything else from its string. For example "42" gives
     * 42, while "4x" or a null v (its toString throws inside the try) gives d.
     */
    private int safetyParseInt(Object v, int d) {
        if (v instanceof Integer) {
            return (int) v;
        }
        try {
            return Integer.parseInt(v.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return d;
        }
    }

    /**
     * 获取保存的设置信息
     * @return
     */
    public GameUserInfo getGameUserInfo() {
        return mCurrentInfo;
    }

    /**
     * Reads only the in-memory info, never the database.
     */
    public String getToken() {
        if (mCurrentInfo != null) {
            return mCurrentInfo.token;
        }
        return null;
    }

    public String getUId() {
        if (mCurrentInfo != null) {
            return mCurrentInfo.uid;
        }
        return null;
    }

}
