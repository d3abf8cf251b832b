package com.mg4.fg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.floater.FloaterManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Host;

/** Program 003 as each test runs it: a new process, and the loopers run until what the test waits for is in. */
final class GameProcess {

    /** One game SDK (and floater) per process: each test starts as a new process would; the engine host has heard nothing yet. */
    static void restart() throws Exception {
        Host.clear();
        for (Field one : new Field[] {YXGameApiFactory.class.getDeclaredField("api"),
                FloaterManager.class.getDeclaredField("instance")}) {
            one.setAccessible(true);
            one.set(null, null);
        }
    }

    static void settle(BooleanSupplier done) {
        settle(done, 10000);
    }

    /** As settle, for what takes longer (ms: how long to wait at most). */
    static void settle(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out " + Host.lines(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
