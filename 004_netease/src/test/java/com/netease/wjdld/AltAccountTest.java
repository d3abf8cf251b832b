package com.netease.wjdld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.ui.activity.SmallNumberActivity;
import standin.Host;
import standin.StandInRunner;
import standin.YXGameServer;

/** The float menu's alt accounts: the player adds one and plays as it. */
@RunWith(StandInRunner.class)
public class AltAccountTest extends GameTestSupport {

    @Test
    public void aPickedAltAccountLogsInWithItsOwnIdAndToken() {
        startGame();
        login("main01");
        String mainAccount = SessionUtils.getUserId();
        View point = shown("yixin_sdk_iv_float");
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap on the float button, which then
        // shows the menu.
        point.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        point.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        settle(() -> shown("yixin_sdk_float_item_small_lay") != null);
        click("yixin_sdk_float_item_small_lay");
        open(SmallNumberActivity.class, started(game, SmallNumberActivity.class));
        click("yixin_sdk_add_small");
        type("sdk_small_num_name", "alt01");
        click("sdk_tvbutton_confirm_add");
        ListView alts = (ListView) shown("yixin_sdk_small_list");
        settle(() -> alts.getAdapter().getCount() == 1);
        // The log is cleared, so the login callback read next can only come from picking the alt.
        Host.clear();

        alts.performItemClick(null, 0, 0);
        settle(() -> lua("cb_sdk_login_done") != null);
        String login = lua("cb_sdk_login_done");
        YXGameServer.User user = null;
        // Takes the user whose uid appears in the callback text; if several match, the last one
        // wins.
        for (YXGameServer.User u : YXGameServer.USERS.values()) {
            user = login.contains("\\\"uid\\\":\\\"" + u.uid + "\\\"") ? u : user;
        }
        assertNotEquals(mainAccount, user.accountId);
        assertEquals(SessionUtils.getSession(), user.token);
        // The whole callback text must match: code 0 with that user's uid and token.
        assertEquals("{\\\"code\\\":0,\\\"uid\\\":\\\"" + user.uid + "\\\",\\\"session\\\":\\\"" + user.token + "\\\"}", login);
    }
}
