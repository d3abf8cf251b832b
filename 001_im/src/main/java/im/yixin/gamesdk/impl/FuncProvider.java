/*
 * Holds the objects shared across the SDK in one lazily created singleton: the context, an
 * AccountNotifier, a SignAdapter, a HeaderAdapter and a response converter, each handed out
 * through the IFuncProvider methods. init must run before the context or the adapters are asked
 * for, because they stay null until then. PrefsUtil reads its preferences through provideContext,
 * so init sets the context before anything touches the stored uid.
 */
package im.yixin.gamesdk.impl;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import im.yixin.gamesdk.adapter.HeaderAdapter;
import im.yixin.gamesdk.adapter.SignAdapter;
import im.yixin.gamesdk.http.HttpRespConverter;
import im.yixin.gamesdk.intef.IFuncProvider;
import im.yixin.gamesdk.storage.MetaInfoStore;
import im.yixin.gamesdk.util.PrefsUtil;

/**
 * SDK内共享对象的提供者，SDK初始化成功后由{@link #init(Application, Context)}完成装配
 */
public class FuncProvider implements IFuncProvider {

    private static FuncProvider sInstance;

    private Context context;
    private AccountNotifier accountNotifier;
    private SignAdapter signAdapter;
    private HeaderAdapter headerAdapter;
    private HttpRespConverter respConverter = new HttpRespConverter();

    public static FuncProvider get() {
        // Double-checked under the class lock, so two threads that race on the first call still
        // get one instance.
        if (sInstance == null) {
            synchronized (FuncProvider.class) {
                if (sInstance == null) {
                    sInstance = new FuncProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads the manifest meta info, then opens the stored account when a uid was saved earlier.
     * HeaderAdapter takes the context when built, so it is built after the context is set.
     */
    public void init(Application app, Context context) {
        this.context = context;
        MetaInfoStore.get().init(this.context);
        signAdapter = new SignAdapter();
        headerAdapter = new HeaderAdapter();
        // getCurrentUID goes through PrefsUtil, which needs the context set above. An empty or
        // null uid means no account was stored, so no INIT notice is sent.
        if (!TextUtils.isEmpty(PrefsUtil.get().getCurrentUID())) {
            provideAccountNotifier().notify(AccountNotifier.NotifyAction.INIT);
        }
    }

    @Override
    public Context provideContext() {
        return context;
    }

    @Override
    public AccountNotifier provideAccountNotifier() {
        // Built on first request, including the request from init, so later callers share one
        // notifier.
        if (accountNotifier == null) {
            accountNotifier = new AccountNotifier();
        }
        return accountNotifier;
    }

    @Override
    public SignAdapter provideSignAdapter() {
        return signAdapter;
    }

    @Override
    public HeaderAdapter provideHeaderAdapter() {
        return headerAdapter;
    }

    @Override
    public HttpRespConverter provideRespConverter() {
        return respConverter;
    }

    @Override
    public MetaInfoStore provideMetaStore() {
        return MetaInfoStore.get();
    }
}
