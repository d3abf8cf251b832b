/*
 * Keeps one listener registered with the login manager's account manager, so payment code gets
 * logout and account-change callbacks.
 */
package im.yixin.paysdk;

import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.LoginManager;

public class PayAuthManager implements AccountStateListener {

    private static PayAuthManager instance;

    private PayAuthManager() {
        LoginManager.getInstance().getAccountManager().addAccountListener(this);
    }

    /**
     * Only the first call creates the instance, so repeated calls add the listener only once.
     */
    public static void init() {
        if (instance == null) {
            instance = new PayAuthManager();
        }
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onAccountChange() {
    }
}
