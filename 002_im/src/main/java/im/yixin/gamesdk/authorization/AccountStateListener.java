/*
 * Events AccountManager sends to registered listeners: logout and a switch to another account.
 */
package im.yixin.gamesdk.authorization;

public interface AccountStateListener {
    void onLogout();
    void onAccountChange();
}
