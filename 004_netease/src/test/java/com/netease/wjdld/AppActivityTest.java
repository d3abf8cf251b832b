/*
 * Launches AppActivity from its launcher intent with an empty host log. The first test waits for
 * the channel SDK to start InitdataActivity, runs that screen, and then waits for Lua to hear
 * cb_sdk_init_finish with code 0. The second test checks that finishing the activity ends the
 * process with status 0. exitStatusOf traps System.exit for a single step, and AppActivityJobsTest
 * uses it too.
 */
package com.netease.wjdld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.yixin.sdk.ui.activity.InitdataActivity;
import standin.Host;
import standin.StandInRunner;

/** Program 004 starts from its launcher: the channel SDK initialises against the stand-in server. */
@RunWith(StandInRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> app;

    @Before
    public void start() {
        Host.clear();
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        app = Robolectric.buildActivity(AppActivity.class, main).setup();
    }

    @Test
    public void theGameHearsTheChannelInitDone() throws Exception {
        final Intent[] started = {null};
        // Assigning inside the condition keeps the intent that ended the wait, because
        // getNextStartedActivity removes it from the queue.
        settle(() -> (started[0] = shadowOf(app.get()).getNextStartedActivity()) != null);
        assertEquals(InitdataActivity.class.getName(), started[0].getComponent().getClassName());
        // The game is paused while the init screen takes the foreground, as a real start would do.
        app.pause();
        // InitdataActivity has to be run by hand; only then does it report its init to Lua.
        Robolectric.buildActivity(InitdataActivity.class, started[0]).setup();
        settle(() -> Host.lines().toString().contains("cb_sdk_init_finish"));
        assertTrue(Host.lines().toString(), Host.lines().contains("nativeCallLua(cb_sdk_init_finish, {\\\"code\\\":0})"));
    }

    @Test
    public void finishingEndsTheProcess() {
        app.get().finish();
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> app.pause().stop().destroy()));
    }

    /** Runs the main looper (and waits for the stand-in server's answers) until the condition holds, 10 s at most. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time plus 20 ms of real sleep; it returns quietly on
        // timeout and leaves the check to the caller.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the step with System.exit trapped (a SecurityManager around this call only). */
    @SuppressWarnings("removal")
    static Integer exitStatusOf(Runnable step) {
        // A one-element array, so the anonymous manager can record the status.
        final Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        // The manager is in place only for this step: checkExit records the code and throws, so
        // the JVM does not exit and the step unwinds.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ") trapped");
            }

            // Left empty so every other permission check passes, including the one for restoring
            // the previous manager.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            step.run();
        } catch (RuntimeException e) {
            if (status[0] == null) {
                throw e;
            }
        } finally {
            // Restored in finally, so a failing step cannot leave exit blocked for later tests.
            System.setSecurityManager(previous);
        }
        // null means the step never called System.exit.
        return status[0];
    }
}
