/*
 * Payment-failure screen opened by PayUtils.openPayFailed. On create it wires the four buttons,
 * stores the feedback and gate URLs as view tags, then calls PayApiImpl.cancelTrade for the order.
 * The pay button's tag also serves as state: continuing to pay clears it, and onDestroy reports
 * onTradeComplete(-1) to the pay delegate only while the tag is still set.
 */
package im.yixin.paysdk.paygate;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.paysdk.PayUtils;
import im.yixin.paysdk.api.YXPayApi;
import im.yixin.paysdk.paygate.request.PayApiImpl;

/**
 * 支付失败界面
 */
public class PayFailedActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(id = R2.id.yx_pay_gate_game_name)
    private TextView mGameNameView;

    @ViewId(id = R2.id.yx_pay_gate_bt_back)
    private View mBack;

    @ViewId(id = R2.id.tv_return_back_game)
    private View mTvBack;

    @ViewId(id = R2.id.btn_feedback_charge_problem)
    private View mBtnFeedback;

    @ViewId(id = R2.id.btn_continue_pay)
    private View mBtnPay;

    @ViewId(id = R2.id.wx_cancel_trade_tip)
    private TextView wxCancelTradeTip;

    private String serialId;
    private int payToolType;

    private void processIntent() {
        Intent intent = getIntent();
        serialId = intent.getStringExtra(PayUtils.EXTRA_ORDER_ID);
        // Defaults to -1 when the extra is missing; the value 18 makes the wxCancelTradeTip view
        // visible.
        payToolType = intent.getIntExtra(PayUtils.EXTRA_PAY_TOOL_TYPE, -1);
        if (payToolType == 18) {
            wxCancelTradeTip.setVisibility(View.VISIBLE);
        }
        // Runs as soon as the screen opens, passing null as the last argument.
        PayApiImpl.getInstance().cancelTrade(serialId, payToolType, null);
    }

    protected void initViews() {
        mGameNameView.setText(R.string.pay_fail);
        mBack.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mBtnFeedback.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);

        // The tags carry the URLs to onClick. A missing extra leaves a tag null, which disables
        // the feedback action and skips the completion report in onDestroy.
        mBtnFeedback.setTag(getIntent().getStringExtra(PayUtils.EXTRA_FEEDBACK_RECHARGE_URL));
        mBtnPay.setTag(getIntent().getStringExtra("yxtradeGateUrl"));
    }

    @Override
    public int layout() {
        return R.layout.pay_failed_activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_return_back_game) {
            // Only this return path records the backtoGame event; the top back button finishes
            // without tracking.
            HubbleTracker.getInstance().trackEventWithProperty("backtoGame","isSuccess","0");
            finish();
        } else if (id == R.id.yx_pay_gate_bt_back) {
            finish();
        } else if (id == R.id.btn_feedback_charge_problem) {
            // 反馈充值问题
            if (v.getTag() != null) {
                String orderAmount = getIntent().getStringExtra(PayUtils.EXTRA_ORDER_AMOUNT);
                String orderId = getIntent().getStringExtra(PayUtils.EXTRA_ORDER_ID);

                // 统计用户反馈充值问题事件
                HubbleTracker.getInstance().trackEventWithProperties("feedback",
                        HubbleTracker.toMap(
                                new Pair<String, String>("price", orderAmount),
                                new Pair<String, String>("orderid", orderId),
                                new Pair<String, String>("page", "payfailed")));

                // The tag is the feedback URL set in initViews, while the amount and order id come
                // from the launching intent.
                UrlDispatcher.getInstance().dispatch(v.getContext(), String.valueOf(v.getTag()));
            }
        } else if (id == R.id.btn_continue_pay) {
            Intent intent = new Intent(PayFailedActivity.this, PayGateActivity.class);

            if (v.getTag() != null) {
                intent.putExtra("yxtradeGateUrl", String.valueOf(v.getTag()));
            }
            // Clearing the tag before finish keeps onDestroy from reporting the trade as complete
            // with -1, since PayGateActivity carries the flow on.
            v.setTag(null);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        processIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (YXPayApi.getPayDelegate() != null && mBtnPay.getTag() != null) {
            YXPayApi.getPayDelegate().onTradeComplete(-1);
        }
    }
}
