/*
 * Runs one Alipay payment for a prepared order string and hands the raw result string back through
 * the caller's Handler as message what=1, ready for PayResult to parse.
 */
package im.yixin.sdk.services.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 调起支付宝支付，支付结果以 what=1 发给 handler。
 */
public class AlipayService {

    private static final int SDK_PAY_FLAG = 1;

    private Activity activity;
    private String orderInfo;
    private Handler handler;

    public AlipayService(Activity activity, String orderInfo, Handler handler) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.handler = handler;
    }

    /**
     * 支付宝的支付接口会阻塞，所以在子线程里调用。
     */
    public void pay() {
        // Each call starts a new thread. The Handler's own Looper thread receives the message, so
        // the caller's handling code runs there and not on this worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
