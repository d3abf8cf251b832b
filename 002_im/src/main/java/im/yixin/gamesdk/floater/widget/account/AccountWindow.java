/*
 * Shows the floating panel's account page as a list of key/value rows and runs the action behind
 * each tapped row. onResume reads the UserInfo from the host SectionItem, and buildItems assembles
 * rows from it and from the current login source. onItemClick passes the row name to handleAction,
 * which routes it to a dialog, a toast, an activity launch, a web-ticket request or a URL
 * dispatch. Several actions reach the FloatPanel two levels up, through AccountController. The
 * userInfo field is shared by onResume, addFixedItems and openStarSquare.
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

import im.yixin.common.log.DebugUtil;
import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.util.ToastUtil2;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.ViewId;
import im.yixin.common.widget.adapter.DefaultItemViewHolder;
import im.yixin.common.widget.adapter.ItemListAdapter;
import im.yixin.common.widget.adapter.ItemViewHolder;
import im.yixin.common.widget.adapter.KeyValueItem;
import im.yixin.common.widget.adapter.ViewTypeItem;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameConfig;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.activity.SetUserMobileActivity;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.authorization.source.ResOAuthSource;
import im.yixin.gamesdk.floater.FloatKVTag;
import im.yixin.gamesdk.floater.FloaterConstants;
import im.yixin.gamesdk.floater.model.UserInfo;
import im.yixin.gamesdk.floater.widget.panel.BaseSection;
import im.yixin.gamesdk.floater.widget.panel.FloatPanel;
import im.yixin.gamesdk.floater.widget.panel.SectionItem;
import im.yixin.gamesdk.floater.widget.panel.SectionKey;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;
import im.yixin.paysdk.api.YXPayConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:账号界面
 */
public class AccountWindow extends BaseSection<SectionItem,View,AccountController> implements AdapterView.OnItemClickListener{
    @ViewId(R2.id.yx_game_sdk_list_view)
    protected ListView listView;

    @ViewId(R2.id.yx_game_sdk_empty)
    private TextView emptyView;
    /**
     * Set from the host data on every onResume and may be null. When it is null, buildItems adds
     * only the fixed links and the trailing rows.
     */
    private UserInfo userInfo;
    private BaseAdapter adapter;


    protected AccountWindow(SectionKey host, AccountController parent) {
        super(host, parent);
    }

    @Override
    protected View createView(android.view.ViewGroup parent) {
        View view = ViewUtil.inflateView(PluginHost.getPluginContext(), R.layout.float_stack_window_listview, parent, false);
        return view;
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // Each row tap goes to onItemClick, which ignores rows whose getEnter() is false.
        listView.setOnItemClickListener(this);
    }

    /**
     * 构建显示条目
     */
    private List<ViewTypeItem> buildItems(UserInfo userInfo) {
        // Rows come in three groups, in this order: the user's key/values plus rows that depend on
        // the login type, then the fixed links, then exit, close-float and version. For example,
        // an email login gets change-password and change-mobile rows, a mobile login gets the
        // account-center row, and a QQ or Weibo login gets only change-mobile.
        List<ViewTypeItem> items = new ArrayList<ViewTypeItem>();
        // 1. 账号动态信息
        OAuthSource source = null;
        if (userInfo != null) {
            items.addAll(userInfo.keyValues());

            // 根据登录类型定制化
            source = AuthManager.getInstance().getTokenManager().getTokenState();
            // The cast to ResOAuthSource relies on isUrsSource being true, so other sources add no
            // extra rows. source stays null when userInfo is null, and addFixedItems depends on
            // that.
            if (source != null && OAuthSources.isUrsSource(source)) {
                ResOAuthSource resOAuthSource = (ResOAuthSource) source;
                if (resOAuthSource.isEmail()) {
                    items.add(new KeyValueItem(FloatKVTag.MODIFY_URS_PWD));
                    // 修改手机号
                    items.add(new KeyValueItem(FloatKVTag.MODIFY_MOBILE, userInfo.getMobile()));
                }

                if (resOAuthSource.isMobile()) {
                    items.add(new KeyValueItem(FloatKVTag.URS_ACCOUNT_CENTER));
                }

                if(resOAuthSource.isQQ() || resOAuthSource.isWeibo()){
                    items.add(new KeyValueItem(FloatKVTag.MODIFY_MOBILE,userInfo.getMobile()));
                }
            }
        }

        // 2. 固定配置信息
        addFixedItems(items,source);

        // 3.退出及其他
        items.add(new KeyValueItem(FloatKVTag.EXIT));
        items.add(new KeyValueItem(FloatKVTag.CLOSE_FLOAT));
        items.add(new KeyValueItem(FloatKVTag.VERSION));
        return items;
    }

    /**
     * 添加固定信息
     */
    private void addFixedItems(List<ViewTypeItem> items, OAuthSource source) {
        if (items == null) return;
        // 充值记录
        items.add(new KeyValueItem(FloaterConstants.FloaterUrls.payLogUrl, "充值记录", " ", true));


        // 会员商城
        if (source != null && OAuthSources.isYixin(source) && !TextUtils.isEmpty((userInfo.getStarSquareUrl()))) {
            items.add(new KeyValueItem("star_square", "会员商城", " ", true));
        }

        // 我的活动
        items.add(new KeyValueItem(FloaterConstants.FloaterUrls.activityListUrl, "我的活动", " ", true));

         items.add(new KeyValueItem(FloaterConstants.FloaterUrls.giftListUrl, "我的礼包", " ", true));

    }

    private void handleAction(String action) {
        // Row names are compared with the FloatKVTag constant names. Any name matching none of
        // them, such as the fixed rows' URLs or "star_square", goes to handleLink.
        if (TextUtils.equals(action, FloatKVTag.EXIT.name())) {
            confirmSwitchAccount();
        }else if(TextUtils.equals(action,FloatKVTag.CLOSE_FLOAT.name())){
            // AccountWindow's parent is AccountController, whose parent is the FloatPanel, hence
            // the two getParentSection() calls. Logout and pausing use the same path.
            FloatPanel floatPanel = (FloatPanel) getParentSection().getParentSection();
            floatPanel.showHideConfirmDialog();
        }else if(TextUtils.equals(action, FloatKVTag.VERSION.name())){
            showVersion();
        }else if (TextUtils.equals(action, FloatKVTag.MODIFY_MOBILE.name())) {
            changeMobile();
        }else if(TextUtils.equals(action, FloatKVTag.MODIFY_URS_PWD.name()) ||
                TextUtils.equals(action, FloatKVTag.URS_ACCOUNT_CENTER.name())) {
            // 打开账号相关连接
            startAccountWebAuth(action);

        } else {
            handleLink(action);
        }
    }

    /**
     * 典型地址的打开
     */
    private void handleLink(String action) {
        // Checked first because "star_square" is not a URL. An empty name is dropped, and any
        // other name not starting with http or HTTP (a test that https also passes) is ignored.
        if (TextUtils.equals(action, "star_square")) {
            openStarSquare();
            return;
        }
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.startsWith("http") || action.startsWith("HTTP")) {
            UrlDispatcher.getInstance().dispatch(getContext2(), action);
        }
    }

    private void openYixinUri(String uri) {
        // Targets UriLauncherActivity in the im.yixin package explicitly, as a VIEW/BROWSABLE
        // intent. NEW_TASK allows the launch from a context that is not an Activity.
        Intent intent = new Intent();
        intent.setClassName("im.yixin", "im.yixin.activity.UriLauncherActivity");
        intent.setData(Uri.parse(uri));
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PluginHost.startActivity(getContext2(), intent);
    }

    private void startAccountWebAuth(final String action) {
        // Stats are recorded before the login-source check, so a tap is counted even when no
        // ticket is requested.
        final String stat;
        if(TextUtils.equals(action,FloatKVTag.MODIFY_URS_PWD.name())){
            HubbleTracker.getInstance().trackEvent("resetPwd");
            stat = "Game_SDK_ResetPwdClicks";
            StatsReporter.recordEvent(stat);
        }else if(TextUtils.equals(action,FloatKVTag.URS_ACCOUNT_CENTER.name())){
            HubbleTracker.getInstance().trackEvent("accountCenter");
            stat = "Game_SDK_PhoneCenterClicks";
            StatsReporter.recordEvent(stat);
        }
        final OAuthSource source = AuthManager.getInstance().getTokenManager().getTokenState();
        // Only URS logins request a web ticket; other sources return silently. The cast below
        // depends on this check.
        if (!OAuthSources.isUrsSource(source)) {
            return;
        }
        ResOAuthSource resOAuthSource = (ResOAuthSource) source;

        String targetUrl = "https://aq.reg.163.com/ydaq/index";

        // The first URL is used unless the action is a password change on an email login, which
        // takes the second.
        if(TextUtils.equals(action, FloatKVTag.MODIFY_URS_PWD.name()) && resOAuthSource.isEmail()){
            targetUrl = "https://reg.163.com/reg/reg_mob2_retake_pw.jsp";
        }

        // aquireWebTicket reports back through this callback. On success, the WebTicket's
        // recommended URL is dispatched; on error, a request-error toast is shown.
        URSdk.attach(new URSAPICallback() {
            @Override
            public void onError(URSAPI ursapi, int action, int urscode, String msg, Object object, Object object1) {
                ToastUtil2.showToast(AccountWindow.this.getContext2(), R.string.request_error);
            }

            @Override
            public void onSuccess(URSAPI ursapi, Object object, Object object1) {
                WebTicket webTicket = (WebTicket) object;
                UrlDispatcher.getInstance().dispatch(AccountWindow.this.getContext2(), webTicket.getRecommendUrl());
            }
        }).aquireWebTicket(targetUrl, null, null);

    }

    /**
     * 打开会员商城
     */
    private void openStarSquare() {
        // The member mall link goes through openYixinUri, so it needs the app installed; otherwise
        // only a hint toast appears.
        boolean isYXInstalled = YXGameApiFactory.get().isYXAppInstalled();
        if (isYXInstalled) {
            openYixinUri(userInfo.getStarSquareUrl());
        } else {
            ToastUtil2.showToast(getContext2(), R.string.install_yx_tip);
        }
    }

    /**
     * 修改手机号码
     */
    private void changeMobile() {
        OAuthSource source = AuthManager.getInstance().getTokenManager().getTokenState();
        // type is the source's secondary login type. If the source is null or the type is not
        // email, qq or weibo, nothing is tracked and recordEvent receives an empty name.
        String stat = "";
        String type = "";
        if(source == null){
            type = "";
        }else{
            type = source.getSecondary();
        }

        if(TextUtils.equals(type,"email")){
            HubbleTracker.getInstance().trackEventWithProperty("changePhone","type","email");
            stat = "Game_SDK_ChangePhoneClicks_mail";
        }else if(TextUtils.equals(type,"qq")){
            HubbleTracker.getInstance().trackEventWithProperty("changePhone","type","qq");
            stat = "Game_SDK_ChangePhoneClicks_qq";
        }else if(TextUtils.equals(type,"weibo")){
            HubbleTracker.getInstance().trackEventWithProperty("changePhone","type","weibo");
            stat = "Game_SDK_ChangePhoneClicks_weibo";
        }
        StatsReporter.recordEvent(stat);

        // 重设用户手机号码
        FloatPanel floatPanel = (FloatPanel) getParentSection().getParentSection();
        // The panel is paused before SetUserMobileActivity starts. onResume rebuilds the rows
        // whenever this section resumes.
        floatPanel.onPause();
        SetUserMobileActivity.start(getContext2(), false);
    }

    /**
     * 切换用户需要退出时弹出确认框
     */
    private void confirmSwitchAccount() {
        // The click is reported before the liveness check, so it is counted even if no dialog can
        // be shown.
        showMessage("game_SDK_AccountchangeClicks",true);
        Activity top = PluginHost.getTopActivity();
        // The dialog needs a live Activity to attach to; without one, nothing is shown.
        if (!PluginHost.isActivityAlive(top)) {
            return;
        }

        // 根据是否是易信显示不同的退出文案提示
        AuthManager authManager = AuthManager.getInstance();
        final OAuthSource source = authManager.getTokenManager().getTokenState();
        String tipsFormat;
        // Sources for which OAuthSources.isYixin is true get a note that switching must happen in
        // the client app. All others get a plain confirmation.
        if(OAuthSources.isYixin(source)){
            tipsFormat = "切换游戏账号需在易信客户端退出当前账号后，登录新账号重新授权游戏";
        }else{
            tipsFormat = "确定要切换用户？";
        }
        AlertDialog.Builder dlg = DialogFactory.createAlertDialog(top);
        dlg.setMessage(tipsFormat);
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.setPositiveButton("切换退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the positive button logs out, through the FloatPanel two levels up; the
                // negative button just dismisses the dialog.
                FloatPanel floatPanel = (FloatPanel) getParentSection().getParentSection();
                floatPanel.logoutGame();
            }
        });
        dlg.show();
    }

    /**
     * 显示当前游戏包版本
     */
    private void showVersion() {

        String name = YXGameConfig.getVersionName();
        int code = YXGameConfig.getVersionCode();

        // 依赖模块版本
        int payVcode = 16;
        String payVname = "2.9.0";
        int coreVcode = 49;
        String coreVname = "15.3.0";

        boolean isDebug = DebugUtil.isDebug();
        String which = YXPayConstants.WHICH_ENVIRONMENT;

        // Builds one toast string: the game SDK name_code, the pay and core code_name pairs, then
        // the debug flag and pay environment on a second line.
        ToastUtil2.showToast(getContext2(), "GameSDK:" + name + "_" + code + ",PaySDK:" + payVcode + "_" + payVname + ",CoreSDK:" + coreVcode + "_" + coreVname + "\nDebug:" + isDebug + "Pay:" + which);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title, userInfo and adapter are refreshed on every resume, so returning here
        // rebuilds the rows from the current host data and login source.
        setTitle(getContext2().getString(R.string.account));
        SectionItem mHost = getHostData();
        userInfo = (UserInfo) mHost.getData();
        adapter = new AccountAdapter(PluginHost.getPluginContext(), buildItems(userInfo));
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item returns early. Otherwise every row is cast to KeyValueItem, and only rows
        // flagged enter trigger an action, chosen by the row name.
        ViewTypeItem object = (ViewTypeItem) parent.getItemAtPosition(position);
        if (object == null) {
            return;
        }
        KeyValueItem item = (KeyValueItem) object;
        if (!item.getEnter()) {
            return;
        }
        handleAction(item.getName());
    }

    class AccountAdapter extends ItemListAdapter{

        public AccountAdapter(Context context, List<ViewTypeItem> items){
            super(context,items);
        }

        @Override
        public ItemViewHolder createViewHolder(ViewTypeItem obj, ViewGroup parent) {
            // Rows of view type -2 are drawn with a DefaultItemViewHolder built on the adapter's
            // context.
            if(obj.getViewType() == -2){
                return new DefaultItemViewHolder(getContext());
            }
            return null;
        }
    }

}
