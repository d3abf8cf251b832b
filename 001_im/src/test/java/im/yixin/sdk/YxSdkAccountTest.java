/*
 * Drives the channel SDK's account flows through its dialogs: registering, committing a name and
 * ID card, logging in with a wrong and then the right password, logging out, and the limits put on
 * a minor. Each test calls initSdk first and reads the outcome from events, from the latest toast,
 * and from which dialog is showing.
 */
package im.yixin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.services.bean.YxOrderInfo;
import im.yixin.sdk.services.db.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRunner;

/** Register, real name, login and logout, and the anti-addiction checks of a minor, against the channel stand-in. */
@RunWith(StandInRunner.class)
public class YxSdkAccountTest extends SdkTestSupport {

    @Test
    public void aRegisteredAccountLogsInOnlyAfterItsRealNameIsChecked() {
        initSdk();
        YxSdk.getInstance().doLogin(game);
        Dialog login = dialog();
        click(login, "yixin_sdk_tvbutton_fast_register");
        type(login, "yixin_sdk_et_register_user_name", "player01");
        type(login, "yixin_sdk_et_register_username_password", "abc123");
        type(login, "yixin_sdk_et_register_username_password_confirm", "abc123");
        click(login, "yixin_sdv_tvbutton_register_login_username");
        // Registering alone does not log in; the SDK moves on to the real-name dialog.
        waitFor(() -> dialog() != login);
        Dialog realName = dialog();
        assertTrue(realName.isShowing());
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("loginSuccess")));

        type(realName, "yixin_sdk_et_user_realname", "张三");
        // This card number differs from the accepted one only in its last digit. It is refused at
        // once with a toast, which the next assertion reads without any wait.
        type(realName, "yixin_sdk_et_user_cardnumber", "110105199003071230");
        click(realName, "yixin_sdk_tvbutton_realname_commit");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        type(realName, "yixin_sdk_et_user_cardnumber", "110105199003071239");
        click(realName, "yixin_sdk_tvbutton_realname_commit");
        waitFor(() -> events.contains("loginSuccess player01 true"));
        // The real-name dialog closes once login succeeds.
        assertFalse(realName.isShowing());
    }

    @Test
    public void loginChecksThePasswordAndLogoutEndsTheSession() {
        initSdk();
        registerAndVerify("player02", "abc123", "110105199003071239");
        YxSdk.getInstance().logoutLogin();
        assertTrue(events.contains("logout"));
        // Logout completes before returning, so the event and the session state are checked
        // without waiting.
        assertFalse(SessionUtils.isLogin());
        // Cleared so the following loginFailed and loginSuccess checks see only the second login.
        events.clear();

        YxSdk.getInstance().doLogin(game);
        Dialog login = dialog();
        type(login, "yixin_sdk_et_user_account", "player02");
        type(login, "yixin_sdk_et_login_password", "abc124");
        click(login, "yixin_sdk_tv_login_commit");
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("loginFailed")));
        // A wrong password gives a failure event and a toast, and the dialog stays open for
        // another try.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        type(login, "yixin_sdk_et_login_password", "abc123");
        click(login, "yixin_sdk_tv_login_commit");
        waitFor(() -> events.contains("loginSuccess player02 true"));
        assertTrue(SessionUtils.isLogin());
        // A successful login stores the account in the local user database, as the first row here.
        assertEquals("player02", new UserDao(game).findAll().get(0).getUsername());
    }

    @Test
    public void aMinorIsToldThePlayTimeLeftAndCannotPayOverTheLimit() {
        initSdk();
        // With this card number the SDK treats the player as a minor, so a play-time tip dialog
        // follows login.
        registerAndVerify("player03", "abc123", "110105201501011239");
        // The tip arrives after login. The wait polls the latest dialog for the tip's text view,
        // looked up by name.
        waitFor(() -> dialog().findViewById(game.getResources().getIdentifier("healthy_tip_info", "id", game.getPackageName())) != null);
        Dialog tip = dialog();
        assertEquals("您是未成年用户，今日剩余游戏时间90分钟", ((TextView) view(tip, "healthy_tip_info")).getText().toString());
        // The first tip hides the exit button, so only confirm closes it.
        assertEquals(View.GONE, view(tip, "sdk_exit_game").getVisibility());
        click(tip, "tip_confirm");
        assertFalse(tip.isShowing());

        YxOrderInfo order = new YxOrderInfo();
        order.setCpOrderId("cp03");
        order.setGoodsName("钻石");
        // A price of 60 is refused for this minor with code 902, reported through payFailed.
        order.setPrice("60");
        YxSdk.getInstance().showPay(game, order);
        waitFor(() -> dialog() != tip);
        assertTrue(events.contains("payFailed 902 未满16周岁的用户单次充值不能超过50元"));
        // The refusal dialog is the reverse of the first tip: confirm is hidden, and exit sends
        // the exit event.
        assertEquals(View.GONE, view(dialog(), "tip_confirm").getVisibility());
        click(dialog(), "sdk_exit_game");
        assertTrue(events.contains("exit"));
    }
}
