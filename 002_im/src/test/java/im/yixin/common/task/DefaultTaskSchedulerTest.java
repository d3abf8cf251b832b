/*
 * Shows that DefaultTaskScheduler keys a task by its name and id. Of two tasks with the same key
 * it runs only one, and it delivers the result to the listener on the main looper. Both EchoTasks
 * share a run counter and a latch, which holds the running one in doInBackground until the
 * duplicate has been submitted.
 */
package im.yixin.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class DefaultTaskSchedulerTest {

    /** A request-like task: its key is its name and parameters, as HttpRequest2 builds it. */
    static class EchoTask extends CallbackTask {
        /**
         * Shared by both tasks: runs counts doInBackground calls, and release blocks the one that
         * runs.
         */
        final AtomicInteger runs;
        final CountDownLatch release;

        EchoTask(ResultListener listener, AtomicInteger runs, CountDownLatch release) {
            super(listener);
            this.runs = runs;
            this.release = release;
        }

        @Override
        public String getName() {
            return "echo";
        }

        @Override
        protected String getTaskId() {
            return "a=1";
        }

        @Override
        protected Object[] doInBackground(Object[] args) {
            runs.incrementAndGet();
            try {
                // Blocks up to 5 s so the duplicate is submitted while this one is still running;
                // await's return value is ignored.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The first element comes back as the listener's code and the second as its value, as
            // the asserts show.
            return new Object[]{200, "pong"};
        }
    }

    static class Result implements ResultListener<String> {
        String key;
        int code;
        String value;
        Thread thread;

        @Override
        public void onResult(String key, int code, String value) {
            this.key = key;
            this.code = code;
            this.value = value;
            // Records the delivering thread so the test can compare it with the main looper's.
            this.thread = Thread.currentThread();
        }
    }

    @Test
    public void deliversOnTheMainLooperAndRunsADuplicateKeyOnce() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        Result first = new Result();
        Result second = new Result();
        TaskExecutor scheduler = new DefaultTaskScheduler("test");

        String key = scheduler.execute(new EchoTask(first, runs, release));
        String again = scheduler.execute(new EchoTask(second, runs, release));
        // Released only after both submits, so the second arrives while the first is held.
        release.countDown();
        // Idles the main looper between sleeps so the posted result can be delivered, for up to
        // 200 rounds.
        for (int i = 0; i < 200 && first.key == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The key is built as T(name)I(id), here from echo and a=1.
        assertEquals("T(echo)I(a=1)", key);
        assertEquals(key, again);
        assertEquals(1, runs.get());
        assertEquals(key, first.key);
        assertEquals(200, first.code);
        assertEquals("pong", first.value);
        assertSame(Looper.getMainLooper().getThread(), first.thread);
        // The duplicate's listener is never called.
        assertNull(second.key);
    }
}
