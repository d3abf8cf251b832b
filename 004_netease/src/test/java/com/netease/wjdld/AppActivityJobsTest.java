/*
 * Starts the game with Game.start and checks what reaches it from outside. A push notification
 * posted through Device is tapped, and its intent is delivered to the running activity as a new
 * intent. A link intent must resolve to AppActivity and leave its query as the share token.
 * Confirming the restart prompt finishes the activity, and destroying it then exits the process
 * with status 0, which AppActivityTest.exitStatusOf traps.
 */
package com.netease.wjdld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.netease.common.DataMgr;

import launch.Device;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInRunner;

/** What reaches the running game through intents (push, links) and its restart prompt. */
@RunWith(StandInRunner.class)
public class AppActivityJobsTest {
    private ActivityController<AppActivity> app;

    @Before
    public void start() {
        app = Game.start();
    }

    @Test
    public void aTappedPushNotificationHandsTheGameItsExt() throws Exception {
        Device.push(app.get(), "Tonight", "Table 8 is open", "room=42");
        // Posting the notification runs on the main looper, so the looper is idled before the
        // shown notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The small icon is the drawable named ic_alarm_on_black_24dp, looked up by name.
        assertEquals(app.get().getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", app.get().getPackageName()),
                shown.getSmallIcon().getResId());

        // tapNotification answers with the title of the notification it tapped.
        assertEquals("Tonight", Device.tapNotification(app.get()));
        // The tap's intent reaches the running game the way a live activity gets one: pause,
        // onNewIntent, resume.
        app.pause().newIntent(Game.started(app.get())).resume();
        // The push's ext text ends up in DataMgr.
        assertEquals("room=42", DataMgr.getPushInfo());
    }

    @Test
    public void aLinkOpensTheGameWithItsQueryAsTheShareTokenOnce() {
        Device.openLink(app.get(), "wjdld://share?token=abc");
        Intent link = Game.started(app.get());
        // Resolving the link through the package manager checks the manifest routes the scheme to
        // AppActivity.
        assertEquals(AppActivity.class.getName(),
                app.get().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        app.pause().newIntent(link).resume();
        // With true the token is the link's query, "token=abc"; a following call with false gives
        // "wjdld" instead.
        assertEquals("token=abc", AppActivity.getShareToken(true));
        assertEquals("wjdld", AppActivity.getShareToken(false));
    }

    @Test
    public void theRestartPromptEndsTheProcess() {
        AppActivity.restartApp();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A prompt that cannot be cancelled leaves its button as the only way on.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.get().isFinishing());
        // The exit comes during destroy, so only that step runs with System.exit trapped.
        assertEquals(Integer.valueOf(0), AppActivityTest.exitStatusOf(() -> app.pause().stop().destroy()));
    }
}
