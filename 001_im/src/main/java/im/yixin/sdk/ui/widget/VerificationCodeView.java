/*
 * Countdown button for SMS codes. start() runs a java.util.Timer that ticks once a second on its
 * own thread and posts each tick to a Handler, so the text changes on the Handler's thread. When
 * the count reaches zero, a cancel message calls stop(), which tears the timer down and restores
 * the idle text; isTaskRun tells callers whether a countdown is running.
 */
package im.yixin.sdk.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class VerificationCodeView extends TextView {

    private final static int TIMER_UPDATE = 161;

    private final static int CANCEL_UPDATE = 162;

    private static final int TIMER_LIMIT_MAX = 60;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the view.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMER_UPDATE:
                    setText(String.format("重新获取(%ss)", msg.obj));
                    setSelected(true);
                    break;
                case CANCEL_UPDATE:
                    stop();
                    break;
            }
        }
    };

    private TimerTask task;

    private boolean isTaskRun;

    private Context mContext;
    private Timer timer;

    /**
     * Seconds left, reset to 60 by initText. Starting from 60, the first tick after 1 ms shows 59s
     * and the 60th shows 0s; the 61st tick finds 0 and sends the cancel message.
     */
    private int limit;

    public VerificationCodeView(Context context) {
        super(context);
        init(context);
    }

    public VerificationCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerificationCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        initText();
    }

    private void sendMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    private void initText() {
        isTaskRun = false;
        limit = TIMER_LIMIT_MAX;
        setSelected(false);
        setText("获取验证码");
    }

    public void start() {
        // Scheduling the same TimerTask twice makes Timer throw IllegalStateException, so a second
        // start() during a countdown returns here.
        if (isTaskRun) {
            return;
        }
        isTaskRun = true;
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    if (limit == 0) {
                        sendMessage(CANCEL_UPDATE, null);
                    } else {
                        limit--;
                        sendMessage(TIMER_UPDATE, limit);
                    }
                }
            };
        }
        timer.schedule(task, 1, 1000);
    }

    public void stop() {
        if (timer == null) {
            return;
        }
        // A cancelled Timer cannot be scheduled again, so timer and task are nulled and start()
        // builds new ones. Pending tick messages are removed so a queued update cannot overwrite
        // the reset text.
        timer.cancel();
        mHandler.removeMessages(TIMER_UPDATE);
        mHandler.removeMessages(CANCEL_UPDATE);
        timer = null;
        task = null;
        initText();
    }

    public boolean isTaskRun() {
        return isTaskRun;
    }
}
