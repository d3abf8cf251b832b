/*
 * Receives a fetched account; LoginManager treats null as no account.
 */
package im.yixin.gamesdk.authorization;

import im.yixin.gamesdk.meta.InnerGameAccount;

public interface OnAccountListener {

    void onGetAccount(InnerGameAccount accountInfo);
}
