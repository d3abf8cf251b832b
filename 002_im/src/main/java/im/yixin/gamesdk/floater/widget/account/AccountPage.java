/*
 * Builds and drives the account list shown inside the floating menu. Each time the page is shown,
 * onShow reads a UserInfo from the section data, buildItems turns it and the current login source
 * into key-value rows, and a fresh adapter binds them to the list. A click on an enterable row is
 * routed by the row's name through handleItemKey to a fixed action (switch account, close the
 * floater, version toast, change mobile, URS account pages) or, for any other name, to
 * handleUrlItem. The userInfo field is shared state: onShow sets it before buildItems runs, and
 * appendFixedItems and openStarSquare read it later.
 */
package im.yixin.gamesdk.floater.widget.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.WebTicket;

import im.yixin.common.debug.DebugConfig;
import im.yixin.common.dialog.AlertDialogFactory;
import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.util.ToastUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.BindView;
import im.yixin.common.widget.adapter.Item;
import im.yixin.common.widget.adapter.ItemListAdapter;
import im.yixin.common.widget.adapter.KeyValueHolder;
import im.yixin.common.widget.adapter.KeyValueItem;
import im.yixin.common.widget.adapter.ViewHolder;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameConfig;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.authorization.source.UrsSource;
import im.yixin.gamesdk.authorization.activity.SetUserMobileActivity;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.floater.FloatKVTag;
import im.yixin.gamesdk.floater.model.UserInfo;
import im.yixin.gamesdk.floater.widget.panel.BaseSection;
import im.yixin.gamesdk.floater.widget.panel.FloatMenuPage;
import im.yixin.gamesdk.floater.widget.panel.SectionItem;
import im.yixin.gamesdk.floater.widget.panel.SectionKey;
import im.yixin.gamesdk.tracking.HubbleTracker;
import im.yixin.gamesdk.tracking.StatsReporter;
import im.yixin.paysdk.api.YXPayConstants;

import java.util.ArrayList;
import java.util.List;

public class AccountPage extends BaseSection<SectionItem, View, AccountPresenter> implements
        AdapterView.OnItemClickListener {

    @BindView(viewId = R.id.yx_game_sdk_list_view)
    protected ListView listView;

    @BindView(viewId = R.id.yx_game_sdk_empty)
    private TextView emptyView;

    /**
     * Replaced with a new AccountAdapter on every onShow, so the rows always match the login state
     * at the time the page is shown.
     */
    private BaseAdapter adapter;

    /**
     * Set in onShow from the section data; appendFixedItems and openStarSquare dereference it, so
     * they rely on onShow having run first.
     */
    private UserInfo userInfo;

    protected AccountPage(SectionKey key, AccountPresenter presenter) {
        super(key, presenter);
    }

    /**
     * Order of rows: the user's key-values, then source-specific URS rows, then the fixed rows,
     * then EXIT, CLOSE_FLOAT and VERSION last. Example: a URS email login gives the user rows,
     * MODIFY_URS_PWD, MODIFY_MOBILE, the fixed rows and the three trailing rows. With null
     * userInfo, source stays null, so only the fixed rows without the star-square entry plus the
     * three trailing rows appear.
     */
    private List<Item> buildItems(UserInfo userInfo) {
        List<Item> items = new ArrayList<Item>();
        OAuthSource source = null;
        if (userInfo != null) {
            items.addAll(userInfo.keyValues());
            source = LoginManager.getInstance().getLoginStatus().getOAuthSource();
            // The cast to UrsSource below is only reached after OAuthSources.isUrs confirms the
            // source kind.
            if(source != null && OAuthSources.isUrs(source)){
                UrsSource ursSource = (UrsSource) source;
                if(ursSource.isEmail()){
                    items.add(new KeyValueItem(FloatKVTag.MODIFY_URS_PWD));
                    items.add(new KeyValueItem(FloatKVTag.MODIFY_MOBILE, userInfo.getMobile()));
                }
                if(ursSource.isMobile()){
                    items.add(new KeyValueItem(FloatKVTag.URS_ACCOUNT_CENTER));
                }
                if(ursSource.isQq() || ursSource.isWeibo()){
                    items.add(new KeyValueItem(FloatKVTag.MODIFY_MOBILE, userInfo.getMobile()));
                }
            }
        }
        // source is non-null here only when userInfo is non-null, which keeps the userInfo read
        // inside appendFixedItems from running on a null field.
        appendFixedItems(items, source);
        items.add(new KeyValueItem(FloatKVTag.EXIT));
        items.add(new KeyValueItem(FloatKVTag.CLOSE_FLOAT));
        items.add(new KeyValueItem(FloatKVTag.VERSION));
        return items;
    }

    /**
     * Row names of the fixed URL entries are full URLs; handleItemKey finds no fixed tag for them
     * and passes them to handleUrlItem, which dispatches them because they start with "http".
     */
    private void appendFixedItems(List<Item> list, OAuthSource source){
        if(list != null){
            list.add(new KeyValueItem("https://game.example/sdk/aos/webview/#module=my-pay-log", "充值记录", " ", true));
            if(source != null){
                // The star-square row is added only for an isYixin login whose UserInfo carries a
                // non-empty star-square URL; its name "star_square" is the key handleUrlItem
                // matches to open it.
                if(OAuthSources.isYixin(source)){
                    String url = userInfo.getStarSquareUrl();
                    if(!TextUtils.isEmpty(url)){
                        list.add(new KeyValueItem("star_square", "会员商城", " ", true));
                    }
                }
            }
            list.add(new KeyValueItem("https://game.example/sdk/aos/webview/#module=activity-list?target=my", "我的活动", " ", true));
            list.add(new KeyValueItem("https://game.example/sdk/aos/webview/#module=gift-list?type=gifts-my", "我的礼包", " ", true));
        }
    }

    /**
     * Compares the clicked row's name against the enum names of FloatKVTag; any name that matches
     * no tag falls through to handleUrlItem.
     */
    private void handleItemKey(String key) {
        if (TextUtils.equals(key, FloatKVTag.EXIT.name())) {
            // 切换游戏账号
            confirmSwitchAccount();
        } else if (TextUtils.equals(key, FloatKVTag.CLOSE_FLOAT.name())) {
            // 关闭悬浮球
            FloatMenuPage floatMenuPage = (FloatMenuPage) getParent().getParent();
            // Two levels up the section tree must be a FloatMenuPage, otherwise this cast throws
            // ClassCastException.
            floatMenuPage.showCloseConfirm();
        } else if (TextUtils.equals(key, FloatKVTag.VERSION.name())) {
            // 版本信息
            showVersionInfo();
        } else if (TextUtils.equals(key, FloatKVTag.MODIFY_MOBILE.name())) {
            changeMobile();
        } else if (TextUtils.equals(key, FloatKVTag.MODIFY_URS_PWD.name()) ||
                TextUtils.equals(key, FloatKVTag.URS_ACCOUNT_CENTER.name())) {
            handleAccountAction(key);
        }else {
            handleUrlItem(key);
        }
    }

    /**
     * Names that are neither "star_square" nor start with "http" or "HTTP" are ignored, so an
     * unknown non-URL row does nothing on click.
     */
    private void handleUrlItem(String key){
        if(TextUtils.equals(key, "star_square")){
            openStarSquare();
        }else if(!TextUtils.isEmpty(key) &&
                (key.startsWith("http") || key.startsWith("HTTP"))){
            UrlDispatcher router = UrlDispatcher.getInstance();
            router.dispatch(getContext2(), key);
        }
    }

    /**
     * Builds a VIEW intent with the BROWSABLE category aimed at an explicit activity component in
     * another package; FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
     * Activity.
     */
    private void launchYixinUri(String uri){
        Intent intent = new Intent();
        intent.setClassName("im.yixin", "im.yixin.activity.UriLauncherActivity");
        intent.setData(Uri.parse(uri));
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkInitializer.startPluginActivity(getContext2(), intent);
    }

    /**
     * Both keys are first reported to the two trackers; the page opened afterwards depends on the
     * key and the login source.
     */
    private void handleAccountAction(final String key){
        if(TextUtils.equals(key, FloatKVTag.MODIFY_URS_PWD.name())){
            HubbleTracker.getInstance().trackEvent4("resetPwd");
            StatsReporter.report("Game_SDK_ResetPwdClicks");
        }else if(TextUtils.equals(key, FloatKVTag.URS_ACCOUNT_CENTER.name())){
            HubbleTracker.getInstance().trackEvent4("accountCenter");
            StatsReporter.report("Game_SDK_PhoneCenterClicks");
        }
        OAuthSource source = LoginManager.getInstance().getLoginStatus().getOAuthSource();
        // For a non-URS source nothing is opened, only the tracking above runs.
        if(OAuthSources.isUrs(source)){
            UrsSource ursSource = (UrsSource) source;
            // Default target for both keys; it is replaced only when the key is MODIFY_URS_PWD and
            // the URS account is email-based. Example: a mobile URS account tapping
            // URS_ACCOUNT_CENTER keeps this default URL.
            String url = "https://aq.reg.163.com/ydaq/index";
            if(TextUtils.equals(key, FloatKVTag.MODIFY_URS_PWD.name())){
                if(ursSource.isEmail()){
                    url = "https://reg.163.com/reg/reg_mob2_retake_pw.jsp";
                }
            }
            // aquireWebTicket asks the URS SDK to issue a web ticket for the chosen URL; the
            // result arrives asynchronously in the callback below.
            URSdk.attach(new URSAPICallback() {
                @Override
                public void onError(URSAPI api, int action, int resultCode, String message, Object o1, Object o2) {
                    ToastUtil.show(getContext2(), R.string.request_error);
                }

                @Override
                public void onSuccess(URSAPI api, Object o1, Object o2) {
                    // On success the ticket's recommended URL is opened through the UrlDispatcher. Any
                    // failure only shows a toast.
                    WebTicket webTicket = (WebTicket) o1;
                    UrlDispatcher router = UrlDispatcher.getInstance();
                    router.dispatch(getContext2(), webTicket.getRecommendUrl());
                }
            }).aquireWebTicket(url, null, null);
        }
    }

    /**
     * Opens the star-square URL only when the app checked by isYXAppInstalled is present;
     * otherwise only a toast hint is shown.
     */
    private void openStarSquare(){
        if(YXGameApiFactory.get().isYXAppInstalled()){
            launchYixinUri(userInfo.getStarSquareUrl());
        }else{
            ToastUtil.show(getContext2(), R.string.install_yx_tip);
        }
    }

    /**
     * Maps the login source's secondary type ("email", "qq", "weibo") to a stats key and a tracker
     * event before opening the mobile-binding screen.
     */
    private void changeMobile() {
        String type = "";
        OAuthSource source = LoginManager.getInstance().getLoginStatus().getOAuthSource();
        String secondary = source == null ? "" : source.getSecondary();
        if (TextUtils.equals(secondary, "email")) {
            type = "Game_SDK_ChangePhoneClicks_mail";
            HubbleTracker.getInstance().trackEvent2("changePhone", "type", "email");
        } else if (TextUtils.equals(secondary, "qq")) {
            type = "Game_SDK_ChangePhoneClicks_qq";
            HubbleTracker.getInstance().trackEvent2("changePhone", "type", "qq");
        } else if (TextUtils.equals(secondary, "weibo")) {
            type = "Game_SDK_ChangePhoneClicks_weibo";
            HubbleTracker.getInstance().trackEvent2("changePhone", "type", "weibo");
        }
        StatsReporter.report(type);
        FloatMenuPage floatMenuPage = (FloatMenuPage) getParent().getParent();
        // The currently shown section is hidden before SetUserMobileActivity starts.
        floatMenuPage.showCurrentSection().hide();
        SetUserMobileActivity.start(getContext2(), false);
    }

    /**
     * The click is always reported; the dialog is shown only when the top activity is alive, so
     * with no live activity the tap has no further effect.
     */
    private void confirmSwitchAccount() {
        StatsReporter.report("game_SDK_AccountchangeClicks");

        Activity topActivity = SdkInitializer.getTopActivity();
        if (SdkInitializer.isActivityAlive(topActivity)) {
            AlertDialog.Builder builder = AlertDialogFactory.create(topActivity);
            // The dialog message differs for an isYixin login from the generic switch
            // confirmation.
            if (OAuthSources.isYixin(LoginManager.getInstance().getLoginStatus().getOAuthSource())) {
                builder.setMessage("切换游戏账号需在易信客户端退出当前账号后，登录新账号重新授权游戏");
            } else {
                builder.setMessage("确定要切换用户？");
            }

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("切换退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Logout goes through the FloatMenuPage two levels up, after the dialog has
                    // been dismissed.
                    FloatMenuPage floatMenuPage = (FloatMenuPage) getParent().getParent();
                    floatMenuPage.logoutGame();
                }
            });
            builder.show();
        }
    }

    /**
     * Toasts one string of the form "GameSDK:<name>_<code>," followed by the fixed PaySDK and
     * CoreSDK labels, a newline, the debug flag and the pay environment.
     */
    private void showVersionInfo() {
        String gameSdkVer = YXGameConfig.getVersionName();
        int gameSdkVerCode = YXGameConfig.getVersionCode();

        boolean debug = DebugConfig.isDebug();
        String payEnv = YXPayConstants.WHICH_ENVIRONMENT;
        String versionInfo = "GameSDK:" + gameSdkVer + "_" + gameSdkVerCode + ","
                + "PaySDK:16_2.9.0,CoreSDK:40_15.0.1\n"
                + "Debug:" + debug + "Pay:" + payEnv;

        ToastUtil.show(getContext2(), versionInfo);
    }

    @Override
    protected View createView(ViewGroup container) {
        // Inflated with the plugin context so the SDK's own layout resource is resolved.
        return ViewUtil.inflateView(SdkInitializer.getPluginContext(), R.layout.float_stack_window_listview,
                container, false);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onShow() {
        super.onShow();
        setTitle(getContext2().getString(R.string.account));
        // The section data is expected to hold a UserInfo; it is stored before buildItems runs,
        // because appendFixedItems reads the field.
        userInfo = (UserInfo) getData().getData();
        adapter = new AccountAdapter(SdkInitializer.getPluginContext(), buildItems(userInfo));
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose getEnter() is true trigger an action; other rows ignore clicks.
        Item item = (Item) parent.getItemAtPosition(position);
        if (item != null) {
            KeyValueItem keyValueItem = (KeyValueItem) item;
            if (keyValueItem.getEnter()) {
                handleItemKey(keyValueItem.getName());
            }
        }
    }

    /**
     * Produces a KeyValueHolder only for view type -2; every other view type gets a null holder.
     */
    class AccountAdapter extends ItemListAdapter {

        public AccountAdapter(Context context, List<Item> items) {
            super(context, items);
        }

        @Override
        public ViewHolder createHolder(Item item, ViewGroup group) {
            ViewHolder holder = null;
            switch (item.getViewType()) {
                // key-value rows
                case -2:
                    holder = new KeyValueHolder(getContext());
                    break;
                default:
                    break;
            }
            return holder;
        }
    }

}
