package com.netease.wjdld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.content.FileProvider;

import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import im.yixin.sdk.ui.activity.InitdataActivity;
import standin.Host;

/** Program 004 started from its launcher, and what its engine's Lua side hears (the host log). */
public final class Game {
    private Game() {
    }

    public static ActivityController<AppActivity> start() {
        Host.clear();
        // each test has app folders of its own, and the support FileProvider keeps the first ones it met
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(AppActivity.class, main).setup();
    }

    /**
     * The activity the game started last, past the channel SDK's init screen (started whenever its server
     * answers).
     */
    public static Intent started(Activity game) {
        Intent next;
        do {
            next = shadowOf(game).getNextStartedActivity();
        } while (next != null && InitdataActivity.class.getName().equals(next.getComponent() == null ? null
                : next.getComponent().getClassName()));
        return next;
    }

    /** Runs the main looper (background work goes on) until Lua hears a call with the text, 10 s at most; the last such call or null. */
    public static String heard(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int j = Host.lines().size() - 1; j >= 0; j--) {
                if (Host.lines().get(j).contains(text)) {
                    return Host.lines().get(j);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
