/*
 * Registers one account-state listener with the AuthManager's account manager; both callbacks are
 * empty, so registration is its only effect.
 */
package im.yixin.paysdk;

import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.AuthManager;

public class PayAuthListener implements AccountStateListener {

    private static PayAuthListener instance;

    private PayAuthListener() {
        AuthManager.getInstance().getAccountManager().registerStateListener(this);
    }

    public static void init() {
        // Later calls find instance already set and skip construction, so registration happens at
        // most once.
        if (instance == null) {    // 只创建一次
            instance = new PayAuthListener();
        }
    }

    @Override
    public void onAccountChange() {

    }

    @Override
    public void onLogout() {

    }
}
