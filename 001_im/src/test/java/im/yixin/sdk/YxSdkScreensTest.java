/*
 * Opens each channel SDK activity and dialog and checks by reflection that the View fields its
 * code fills were found in this module's resources, plus a few interactions per screen. One test
 * covers the init, pay, phone-binding, small-number and web activities. The other covers the
 * login, real-name, exit, update-tip and float views and the DialogUtils dialogs. Both init the
 * SDK and log a verified player in along the way.
 */
package im.yixin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import im.yixin.sdk.base.utils.DialogUtils;
import im.yixin.sdk.services.bean.InitBean;
import im.yixin.sdk.services.db.UserDao;
import im.yixin.sdk.ui.activity.InitdataActivity;
import im.yixin.sdk.ui.activity.PayActivity;
import im.yixin.sdk.ui.activity.SmallNumberActivity;
import im.yixin.sdk.ui.activity.WebViewActivity;
import im.yixin.sdk.ui.activity.YXBindPhoneActivity;
import im.yixin.sdk.ui.widget.FloatViewImpl;
import im.yixin.sdk.ui.widget.RealNameDialog;
import im.yixin.sdk.ui.widget.UpdateTipDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

/** The channel SDK's screens and dialogs find every view they look up by name in 001's resources. */
@RunWith(StandInRunner.class)
public class YxSdkScreensTest extends SdkTestSupport {

    /** Every View field the screen's code fills is there, except those it fills later. */
    private static void assertViewsFound(Object screen, String... filledLater) {
        // Walks up from the screen's own class and stops at Object or at the first class in the
        // android. package, so only fields the SDK declares are checked.
        for (Class<?> c = screen.getClass(); c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Counts any field whose type is View or a subclass, unless its name is in
                // filledLater.
                if (View.class.isAssignableFrom(field.getType()) && !Arrays.asList(filledLater).contains(field.getName())) {
                    field.setAccessible(true);
                    try {
                        // A null field fails with "Class.field" as the message.
                        assertNotNull(c.getSimpleName() + "." + field.getName(), field.get(screen));
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    @Test
    public void sdkActivitiesOpenWithTheirViews() {
        game = open(Activity.class, null);
        YxSdk.getInstance().init(game, this);
        InitdataActivity init = open(InitdataActivity.class, shadowOf(game).getNextStartedActivity());
        // These named fields are skipped. Every other View field must already be set right after
        // setup.
        assertViewsFound(init, "mSdkGameUpdateTip", "mSdkNetStateTip", "mStorangePermissionTip", "mMSdkUpdate", "mMSdkNextUpdate", "mMDownloadFaildTip");
        waitFor(() -> events.contains("initSuccess"));
        registerAndVerify("player05", "abc123", "110105199003071239");

        // Opened directly with the money and productName extras, without going through a pay
        // request.
        PayActivity pay = open(PayActivity.class, new Intent().putExtra("money", "6").putExtra("productName", "钻石"));
        click(pay, "yixin_sdk_charge_rl_explain");
        assertViewsFound(pay);
        // The productName extra appears on the product line.
        assertEquals("钻石", ((TextView) view(pay, "yixin_sdk_pay_product")).getText().toString());

        YXBindPhoneActivity bind = open(YXBindPhoneActivity.class, null);
        assertViewsFound(bind);
        // The bind activity's two content views are checked as screens of their own, for the View
        // fields their classes declare.
        assertViewsFound(view(bind, "yixin_bind_phone_view"));
        assertViewsFound(view(bind, "yixin_bind_phone_success_view"));

        SmallNumberActivity small = open(SmallNumberActivity.class, null);
        assertViewsFound(small);
        click(small, "yixin_sdk_add_small");
        Dialog add = dialog();
        type(add, "sdk_small_num_name", "player05b");
        click(add, "sdk_tvbutton_confirm_add");
        // Adding a small number goes to the server, and the dialog closes when the server answers.
        waitFor(() -> !add.isShowing());
        ListView list = (ListView) view(small, "yixin_sdk_small_list");
        // The first list row is inflated through the adapter to read the name just added.
        assertEquals("player05b", ((TextView) list.getAdapter().getView(0, null, list).findViewById(
                game.getResources().getIdentifier("yixin_sdk_small_num_name", "id", game.getPackageName()))).getText().toString());

        WebViewActivity web = open(WebViewActivity.class, new Intent().putExtra("URL", "http://api.paysdk.example/view/html/helpCenter.html?"));
        assertViewsFound(web);
        // The web view loads the help URL with a token parameter appended after its trailing "?".
        assertTrue(shadowOf((android.webkit.WebView) view(web, "yixin_sdk_webview")).getLastLoadedUrl().startsWith("http://api.paysdk.example/view/html/helpCenter.html?token="));
    }

    @Test
    public void sdkDialogsShowWithTheirViews() {
        initSdk();
        // A stored user gives the login history list one row to pick.
        new UserDao(game).addUser("player06", "abc123");
        YxSdk.getInstance().doLogin(game);
        Dialog login = dialog();
        assertViewsFound(login);
        click(login, "yixin_sdk_show_all_login_history");
        // The history opens as a PopupWindow, so it is found through the application's shadow, not
        // as a dialog.
        PopupWindow history = shadowOf(game.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) history.getContentView().findViewById(game.getResources().getIdentifier("sdk_list_login_history", "id", game.getPackageName()));
        // Picking row 0 copies that user's name into the account field.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals("player06", ((EditText) view(login, "yixin_sdk_et_user_account")).getText().toString());
        click(login, "yixin_sdk_tvbutton_fast_register");
        // The register button switches the same dialog to its register layout.
        assertEquals(View.VISIBLE, view(login, "yixin_sdk_register_username_layout").getVisibility());
        login.dismiss();

        RealNameDialog realName = RealNameDialog.getInstance(game);
        realName.show();
        assertViewsFound(realName);
        realName.dismiss();

        // The exit dialog's "play on" button reports cancelExit.
        YxSdk.getInstance().exitLogin(game);
        assertViewsFound(dialog());
        click(dialog(), "yixin_sdk_tvbutton_play_sometime");
        assertTrue(events.contains("cancelExit"));

        // An init answer with updateFlag set, parsed from JSON with Gson, from which the update
        // tip is built.
        InitBean update = new Gson().fromJson("{\"code\":\"1\",\"data\":{\"updateFlag\":true,\"updateTipInfo\":\"新版本\"}}", InitBean.class);
        UpdateTipDialog updateTip = new UpdateTipDialog(game, new Handler(), update);
        updateTip.show();
        assertViewsFound(updateTip);
        updateTip.dismiss();

        registerAndVerify("player06", "abc123", "110105199003071239");
        YxSdk.getInstance().showFloatView(game);
        FloatViewImpl floatView = FloatViewImpl.getInstance(game);
        assertViewsFound(floatView);
        YxSdk.getInstance().removeFloatView();

        // Opened with only a money extra, this pay activity hosts the DialogUtils dialogs. Each
        // call must build and show its dialog without throwing.
        PayActivity pay = open(PayActivity.class, new Intent().putExtra("money", "6"));
        Handler handler = new Handler();
        DialogUtils.showConfirmPay(pay, "6", "player06", handler);
        DialogUtils.showConfirmConponPay(pay, "", handler);
        DialogUtils.showWxpayState(pay);
        DialogUtils.showPaySucccess(pay, "6", "YX1", "0");
        DialogUtils.showPayFaild(pay, "支付失败", "支付未成功，请返回游戏重新下单");
        DialogUtils.showBindPhoneTip(pay);
        DialogUtils.showSmallNumExplain(pay);
        DialogUtils.addSmallNum(pay);
        DialogUtils.showUserRulesTip(pay);
        DialogUtils.showFangChenMiTip(pay, "904", "提示");
        // The permission and network dialogs take an InitdataActivity, so one is opened without an
        // intent.
        InitdataActivity init = open(InitdataActivity.class, null);
        DialogUtils.showJurisdiction(init);
        DialogUtils.showJurisdictionOne(init);
        DialogUtils.showNetState(init);
        // Only the last dialog is checked for showing. The earlier calls pass as long as none of
        // them threw.
        assertTrue(dialog().isShowing());
    }
}
