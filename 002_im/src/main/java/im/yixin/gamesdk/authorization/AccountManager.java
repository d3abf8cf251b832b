/*
 * Holds the current game account and runs the steps that follow a fetch. fetchAccount asks the API
 * for account info, and an atomic flag allows only one request at a time. On success it stores the
 * account and asks whether a mobile number is bound, which either opens SetUserMobileActivity or
 * continues to onAccountReady. onAccountReady broadcasts the account to the queued
 * AccountCallbacks, starts an upgrade check and compares the account id with the one saved in
 * SdkPrefs to detect a switch. State listeners get logout and switch events, and the login
 * listener gets status codes from notifyLoginRequired and logout.
 */
package im.yixin.gamesdk.authorization;

import android.text.TextUtils;

import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.activity.SetUserMobileActivity;
import im.yixin.gamesdk.cache.SdkPrefs;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.net.GameService;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.tracker.StatsReporter;
import im.yixin.common.log.Logger;

import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 帐户信息
 */
public class AccountManager implements AccountStateListener {

    /**
     * Set by a successful fetch; null before any fetch, after a failed one, or after clearAccount.
     */
    private GameAccount account;
    // status code passed to the login listener
    private int accountStatus = 1000;

    /**
     * Callbacks stay queued across broadcasts until removed; a callback may remove itself inside
     * onGetAccount, because the lock is reentrant and this queue's iterator tolerates concurrent
     * changes.
     */
    private final ConcurrentLinkedQueue<AccountCallback> accountCallbacks = new ConcurrentLinkedQueue<AccountCallback>();


    /**
     * The notify loops walk this list by index from the end, so a listener that unregisters itself
     * during a loop does not cause another to be skipped.
     */
    private final Vector<AccountStateListener> stateListeners = new Vector<AccountStateListener>();

    /**
     * 是否正在检索
     */
    private AtomicBoolean fetching = new AtomicBoolean(false);

    /**
     * 请使用 {@link #setLoginListener(YXGameCallbackListener)} 来调用
     */
    private YXGameCallbackListener<Void> loginListener;

    /**
     * AuthManager, in the same package, creates the instance it uses.
     */
    protected AccountManager() { }

    /**
     * Only a code 0 reply of false opens SetUserMobileActivity, and that path does not call
     * onAccountReady, so queued callbacks wait until something calls it, such as
     * AuthManager.checkUserMobile. Any other reply, including a failed request, goes straight to
     * onAccountReady.
     */
    private void checkUserMobile() {
        MobileChecker.checkMobileBound(new YXGameCallbackListener<Boolean>() {
            @Override
            public void callback(int code, Boolean bound) {
                if (code == 0 && !bound) {
                    SetUserMobileActivity.start(PluginHost.getHostContext());
                } else {
                    onAccountReady();
                }
            }
        });
    }

    /**
     * 通知AccountCallback执行账号回调
     */
    private void notifyAccountCallbacks() {
        // Locking blocks addAccountCallback during the broadcast, so a callback is not added
        // mid-loop.
        synchronized (accountCallbacks) {
            for (AccountCallback callback : accountCallbacks) {
                if (callback != null) {
                    callback.onGetAccount(account);
                }
            }
        }
    }

    /**
     * With no saved id, the current id is saved; a first or matching id sets status 1000 and, for
     * a register user, reports it. A different id is logged, saved as the new last id and passed
     * to onAccountChange, which reports 1002.
     */
    private void checkAccountSwitch() {
        if (account == null) {
            return;
        }

        String lastAccountId = SdkPrefs.getLastAccountId();
        if (TextUtils.isEmpty(lastAccountId) || TextUtils.equals(account.getAccountId(), lastAccountId)) {
            if (TextUtils.isEmpty(lastAccountId)) {
                SdkPrefs.setLastAccountId(account.getAccountId());
            }
            accountStatus = 1000;
            if (account.isRegisterUser()) {
                notifyLoginRequired();
            }
        } else {
            String accountId = account.getAccountId();
            Logger.info(AccountManager.class, "lastAccountId:" + lastAccountId + ", accountId: " + accountId);
            SdkPrefs.setLastAccountId(account.getAccountId());
            onAccountChange();
        }
    }

    /**
     * One listener at a time; null turns off the status notifications.
     */
    public void setLoginListener(YXGameCallbackListener<Void> loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Results reach only the queued AccountCallbacks.
     */
    protected void refreshAccount() {
        fetchAccount(null);
    }

    /**
     * compareAndSet lets one caller start a request; later callers return at once, and their
     * callback argument is never called, though any AccountCallback they queued is still notified
     * by the running request. StatsReporter runs on every call, even skipped ones.
     */
    protected void fetchAccount(YXGameCallbackListener<GameAccount> callback) {
        StatsReporter.uploadIfDue();

        if (!fetching.compareAndSet(false, true)) {
            return;
        }

        YXGameApi api = YXGameApiFactory.get();
        try {
            fetching.set(true);
            api.getAccountInfo(new YXGameCallbackListener<GameAccount>() {
                @Override
                public void callback(int code, GameAccount account) {
                    // Runs before the account is stored or broadcast; AuthManager records the code
                    // here and reads it when its AccountCallback fires later.
                    if (callback != null) {
                        callback.callback(code, account);
                    }
                    // Cleared before the follow-up steps, so a fetch started from within them is
                    // not ignored.
                    fetching.set(false);
                    if (code == 0) {
                        AccountManager.this.account = account;
                        checkUserMobile();
                    } else {
                        AccountManager.this.account = null;
                        notifyAccountCallbacks();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is queued before the fetch so it cannot miss the broadcast; if a fetch is
     * already running, that one serves it.
     */
    protected void requestAccount(AccountCallback callback) {
        addAccountCallback(callback);
        refreshAccount();
    }

    /**
     * ursAuthCallback gets the raw code and result only if this call starts the request.
     */
    protected void requestAccount(AccountCallback callback, YXGameCallbackListener<GameAccount> ursAuthCallback) {
        addAccountCallback(callback);
        fetchAccount(ursAuthCallback);
    }

    /**
     * Null is ignored; duplicates are not checked, so a listener added twice is notified twice.
     */
    public void registerStateListener(AccountStateListener listener) {
        if (listener == null) {
            return;
        }
        String classname = listener.getClass().getName();
        Logger.info(AccountManager.class, "register account state listener : " + classname);
        stateListeners.add(listener);
    }

    /**
     * Each state listener, AuthManager among them, gets onLogout; only when isActive is true does
     * the login listener also get 1001.
     */
    public void logout(boolean isActive) {
        onLogout();
        if (isActive && loginListener != null) {
            loginListener.callback(1001, null);
        }
    }

    /**
     * Returns the current account at once, possibly null, and also queues the callback for later
     * broadcasts until it is removed.
     */
    public GameAccount getAccount(AccountCallback callback) {
        addAccountCallback(callback);
        return account;
    }

    /**
     * Broadcasts even when account is null; the upgrade check and switch detection run only with
     * an account.
     */
    public void onAccountReady() {
        notifyAccountCallbacks();
        if (account != null) {
            GameService.getInstance().checkUpgrade(PluginHost.getHostContext());
            checkAccountSwitch();
        }
    }

    public void unregisterStateListener(AccountStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * 加入账户信息回调
     */
    public void addAccountCallback(AccountCallback callback) {
        if (callback == null) {
            return;
        }

        synchronized (accountCallbacks) {
            if (!accountCallbacks.contains(callback)) {
                accountCallbacks.add(callback);
            }
        }
    }

    /**
     * Looks only at the account field, not at the stored token.
     */
    public boolean isLoggedIn() {
        return account != null;
    }

    /**
     * Every queued callback receives null.
     */
    public void clearAccount() {
        account = null;
        notifyAccountCallbacks();
    }

    public void removeAccountCallback(AccountCallback callback) {
        synchronized (accountCallbacks) {
            accountCallbacks.remove(callback);
        }
    }

    /**
     * Notifies listeners from last registered to first, skipping null entries.
     */
    @Override
    public void onLogout() {
        Logger.info(AccountManager.class, "user logout start");
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            AccountStateListener l = stateListeners.get(i);
            if (l != null) {
                String classname = l.getClass().getName();
                Logger.info(AccountManager.class, "logout class : " + classname);
                l.onLogout();
            }

        }

    }

    @Override
    public void onAccountChange() {
        Logger.info(AccountManager.class, "user reset start");
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            AccountStateListener l = stateListeners.get(i);
            if (l != null) {
                String classname = l.getClass().getName();
                Logger.info(AccountManager.class, "onAccountChange class : " + classname);
                l.onAccountChange();
            }

        }
        accountStatus = 1002;
        if (account.isRegisterUser()) {
            notifyLoginRequired();
        }
    }

    /**
     * Sends the current accountStatus, 1000 or 1002 as last set, with no payload.
     */
    void notifyLoginRequired() {
        if (loginListener != null) {
            loginListener.callback(accountStatus, null);
        }
    }
}
