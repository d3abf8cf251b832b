package im.yixin.gamesdk.impl;

import im.yixin.gamesdk.intef.IAccountObserver;
import im.yixin.gamesdk.storage.UserDataStore;
import im.yixin.gamesdk.util.PrefsUtil;

/**
 * 账号状态通知中心，将账号状态同步通知给观察者
 */
public class AccountNotifier {

    public enum NotifyAction {
        INIT,
        LOGIN,
        LOGOUT
    }

    private IAccountObserver observer = UserDataStore.get();

    /**
     * Runs on the caller's thread, so the user database is open before the caller goes on.
     */
    public void notify(NotifyAction action) {
        switch (action) {
            case INIT:
                observer.onAccountInit(PrefsUtil.get().getCurrentUID());
                break;
            case LOGIN:
                observer.onAccountLogin(PrefsUtil.get().getCurrentUID());
                break;
            case LOGOUT:
                observer.onAccountLogout();
                break;
        }
    }
}
