/*
 * Receives the account AccountManager broadcasts, which is null after a failed fetch or a clear.
 */
package im.yixin.gamesdk.authorization;

import im.yixin.gamesdk.meta.GameAccount;

public interface AccountCallback {
    void onGetAccount(GameAccount gameAccount);
}
