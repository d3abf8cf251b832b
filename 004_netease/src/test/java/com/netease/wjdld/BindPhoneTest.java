package com.netease.wjdld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.wjdld.unisdk.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.yixin.sdk.ui.activity.PayActivity;
import im.yixin.sdk.ui.activity.YXBindPhoneActivity;
import standin.ChannelApiService;
import standin.StandInRunner;

/** The pay screen's bind prompt: a captcha to the phone, the bind at the channel, the app download, then pay. */
@RunWith(StandInRunner.class)
public class BindPhoneTest extends GameTestSupport {

    @Test
    public void aWrongCaptchaIsRefusedAndPayGoesOnOnceThePhoneIsBound() {
        startGame();
        login("binder01");
        SdkManager.checkOrder("ord2", "钻石", 6.00f, 1, "");
        PayActivity pay = open(PayActivity.class, started(game, PayActivity.class));
        // The coupon label gets its text once the pay screen has loaded, so the wait keeps the
        // clicks from coming too early.
        settle(() -> "无法使用代金券".equals(text("yixin_coupon_cnt_info")));
        click("yixin_sdk_pay_method_alipay_rl");
        click("yixin_sdk_tvbutton_immediately_recharge");
        click("sdk_tvbutton_immediately_bind");
        YXBindPhoneActivity bind = open(YXBindPhoneActivity.class, started(pay, YXBindPhoneActivity.class));
        type("yixin_phone_et", "13800000021");
        click("yixin_verification_code_view");
        settle(() -> ChannelApiService.smsCode("13800000021") != null);
        String code = ChannelApiService.smsCode("13800000021");
        // Picks a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type("yixin_code_et", code.equals("000000") ? "111111" : "000000");
        click("yixin_bind_phone_submit");
        settle(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shown("yixin_bind_phone_success_view"));
        assertEquals(code, ChannelApiService.smsCode("13800000021"));

        type("yixin_code_et", code);
        click("yixin_bind_phone_submit");
        settle(() -> shown("yixin_bind_phone_success_view") != null);
        // The storage permission is granted before the download, which writes the package.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (ChannelApiService.class) { // the stand-in hands the package out once the progress shows
            click("yixin_download_app");
            // Holding the lock across the click and the count makes the count see the progress
            // notification before the download can end.
            assertEquals(1, shadowOf(notifications).size());
        }
        Intent[] install = {null};
        // The install intent is started from the application context, so the test polls the
        // application's shadow rather than an activity's.
        settle(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The progress notification is gone once the package has been handed to the installer.
        assertEquals(0, shadowOf(notifications).size());

        backToPay(pay, bind);
        // The bind screen's result code tells PayActivity the phone is bound, and the order check
        // then reaches Lua.
        assertEquals(PayActivity.BIND_SUCCESS, shadowOf(bind).getResultCode());
        settle(() -> lua("cb_sdk_order_check_done") != null);
        assertTrue(lua("cb_sdk_order_check_done").contains("ord2"));
    }
}
