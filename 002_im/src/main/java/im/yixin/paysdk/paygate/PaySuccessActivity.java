/*
 * Shows the result screen after a payment. Using a trade serial id from the launching intent, it
 * queries the payment result and fills in the trade details and a list of prize, no-prize and
 * activity rows. initViews reads the id and either shows the buttons at once or hides the content,
 * shows a spinner and calls startQuery. The query callback retries on code 250 and otherwise hands
 * the result to bindData. bindData drives updateListResult, which inflates one inner row holder
 * per entry, and updateTradeDetail, which stores the order-records URL in a view tag that onClick
 * reads back.
 */
package im.yixin.paysdk.paygate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.task.TaskExecutors;
import im.yixin.common.util.ListUtil;
import im.yixin.common.widget.ViewId;
import im.yixin.common.widget.adapter.ItemViewHolder;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.paysdk.api.YXPayApi;
import im.yixin.paysdk.paygate.meta.PayActivity;
import im.yixin.paysdk.paygate.meta.PayHomeInfo;
import im.yixin.paysdk.paygate.request.PayApiImpl;
import im.yixin.paysdk.paygate.request.PayGateRequest;

import java.util.List;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Number of delayed re-queries allowed while the server keeps answering code 250.
     */
    private static final int MAX_RETRY_TIMES = 3;

    /**
     * Created lazily in startQuery, so onDestroy cancels requests only when a query was actually
     * started.
     */
    private PayGateRequest mPayRequest;
    private String mTradeSerialId;
    /**
     * Counts re-queries and is never reset, so the limit holds for the whole life of the activity.
     */
    private int mRetryCount = 0;

    @ViewId(value = R2.id.yx_pay_gate_lottery)
    private LinearLayout mLotteryListView;

    @ViewId(value = R2.id.view_space)
    private View mViewSpace;

    @ViewId(value = R2.id.yx_pay_gate_bt_back)
    private View mBack;

    @ViewId(value = R2.id.yx_pay_gate_game_name)
    private TextView mGameNameView;

    @ViewId(value = R2.id.yx_pay_gate_transaction_detail)
    private ViewGroup mTransactionDetailView;

    @ViewId(value = R2.id.yx_pay_gate_transaction_name)
    private TextView mTranscationName;

    @ViewId(value = R2.id.yx_pay_gate_transaction_pay_amount)
    private TextView mTranscationPayAmount;

    @ViewId(value = R2.id.yx_pay_gate_transaction_type)
    private TextView mTranscationType;

    @ViewId(value = R2.id.yx_pay_loading_progress)
    private ProgressBar mProgressBar;

    @ViewId(value = R2.id.tv_check_order_records)
    private TextView mCheckOrderRecords;

    @ViewId(value = R2.id.yx_pay_gate_service_call)
    private TextView mServiceCall;

    @ViewId(value = R2.id.btn_game_sdk_back)
    private Button mBackGame;

    private void bindData(PayHomeInfo result) {
        if (result == null) {
            return;
        }
        updateListResult(result);
        updateTradeDetail(result);
    }

    /**
     * true selects the loading state, with the content hidden and the spinner shown; false selects
     * the finished state, with the spinner hidden and the back and order-records buttons shown.
     * The finished state leaves the list and detail views untouched, so they stay hidden unless
     * bindData made them visible.
     */
    private void resetCommonView(boolean refresh) {
        if (refresh) {
            mLotteryListView.setVisibility(View.GONE);
            mViewSpace.setVisibility(View.GONE);
            mTransactionDetailView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mBackGame.setVisibility(View.GONE);
            mCheckOrderRecords.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mBackGame.setVisibility(View.VISIBLE);
            mCheckOrderRecords.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("MissingPermission")
    private void dialService() {
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission; the
        // SecurityException branch below covers the case where it is not granted.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
        try {
            this.startActivity(intent);
        } catch (SecurityException e) {
            // Without CALL_PHONE, open the dialer with the number instead.
            this.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
        }
    }

    private void startQuery() {
        // A delayed retry can fire after the activity has started finishing, and this guard keeps
        // it from issuing a new query.
        if (isFinishing()) {
            return;
        }
        if (mPayRequest == null) {
            mPayRequest = PayApiImpl.getInstance();
        }
        mPayRequest.queryEpayResult(mTradeSerialId, new YXGameRequestListener<PayHomeInfo>() {

            @Override
            public void onPreRequest() {

            }

            @Override
            public void callback(int code, PayHomeInfo result) {
                // The response can arrive after the user has left the screen, so in that case no
                // views are touched.
                if (isFinishing()) {
                    return;
                }
                if (result != null) {
                    // code 250: query again after a short delay, up to MAX_RETRY_TIMES times
                    if (result.getCode() == 250) {
                        // The post-increment compares the old count. With mRetryCount at 0, 1 and
                        // 2 a retry is scheduled 500 ms later, so a fourth code-250 reply (count
                        // 3) schedules nothing and binds nothing; at most four queries are made in
                        // all.
                        if (mRetryCount++ < MAX_RETRY_TIMES) {
                            TaskExecutors.getMainThreadHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startQuery();
                                }
                            }, 500);
                        }
                    } else {
                        bindData(result);
                    }
                }
                // Runs after every callback, including a null result or exhausted retries, so the
                // spinner is always replaced by the back and order-records buttons.
                resetCommonView(false);
            }
        });

    }

    private void updateListResult(PayHomeInfo result) {
        if (result == null) {
            return;
        }
        List<PayHomeInfo.PrizeItem> allPrize = result.getPrizes();
        List<PayActivity> allActivity = result.getActivities();
        PayHomeInfo.NoAccessPrize emptyPrize = result.getNoAccessPrize();
        // With nothing to show, the list keeps its previous contents and visibility.
        if (ListUtil.isEmpty(allPrize) && ListUtil.isEmpty(allActivity) && emptyPrize == null) {
            return;
        }
        // Clears the rows from any earlier bind so that a new result does not append duplicates.
        mLotteryListView.removeAllViews();

        int order = 1;
        // The no-prize row replaces all prize rows, so prizes count only when emptyPrize is null.
        // For example, two prizes and one activity give a total of 3, while a no-prize entry plus
        // one activity give 2.
        int total = (emptyPrize != null ? 1 : ListUtil.size(allPrize)) + ListUtil.size(allActivity);

        // The no-prize row takes position 0 and order stays 1, so activities continue from 1; any
        // prize list is ignored in this branch.
        if (emptyPrize != null) {
            EmptyPrizeItem item = new EmptyPrizeItem();
            mLotteryListView.addView(item.getRootView());
            item.bindData2(0, total, emptyPrize);
        } else if (ListUtil.size(allPrize) > 0) {
            // Prize rows take positions 0..n-1 and activities follow, so with two prizes and one
            // activity the prizes get 0 and 1 and the activity gets 2.
            order = 0;
            for (int i = 0; i < allPrize.size(); i++) {
                WinPrizeItem item = new WinPrizeItem();
                mLotteryListView.addView(item.getRootView());
                item.bindData2(order++, total, allPrize.get(i));
            }
        } else {
            // With no prizes, the activity rows start at position 0.
            order = 0;
        }
        if (ListUtil.size(allActivity) > 0) {
            for (PayActivity activity : allActivity) {
                PrizeRecordItem item = new PrizeRecordItem();
                mLotteryListView.addView(item.getRootView());
                item.bindData2(order++, total, activity);
            }
        }
        mLotteryListView.setVisibility(View.VISIBLE);
        mViewSpace.setVisibility(View.VISIBLE);
    }

    private void updateTradeDetail(PayHomeInfo data) {
        // Without goods, the detail panel stays hidden and the order-records tag stays null, so
        // tapping that link does nothing.
        PayHomeInfo.PayTradeRecord payTradeRecord = data.getGoods();
        if (payTradeRecord == null) {
            return;
        }
        mTranscationName.setText(payTradeRecord.getGoodName());
        mTranscationPayAmount.setText(payTradeRecord.getActualAmount());
        mTranscationType.setText(payTradeRecord.getPayToolTypeDesc());
        mTransactionDetailView.setVisibility(View.VISIBLE);
        // The URL is kept in the view tag and read back by onClick when the order-records link is
        // tapped.
        mCheckOrderRecords.setTag(payTradeRecord.getMyPayTradeListUrl());
    }

    protected void initViews() {
        mServiceCall.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mGameNameView.setText(R.string.pay_success);

        mBackGame.setOnClickListener(this);
        mCheckOrderRecords.setOnClickListener(this);

        // With no serial id there is nothing to query, so the screen goes straight to its finished
        // state with only the buttons.
        mTradeSerialId = getIntent().getStringExtra("yxTradeSerialid");
        if (TextUtils.isEmpty(mTradeSerialId)) {
            resetCommonView(false);
        } else {
            resetCommonView(true);
            startQuery();
        }
    }

    @Override
    public int layout() {
        return R.layout.pay_gate_success;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_game_sdk_back) {
            // Records the back-to-game tap with isSuccess set to "1" before closing.
            HubbleTracker.getInstance().trackEventWithProperty("backtoGame", "isSuccess", "1");
            finish();
        } else if (id == R.id.tv_check_order_records) {
            // Only updateTradeDetail sets this tag, so the link acts only after a result with
            // goods has been bound.
            if (v.getTag() != null) {
                HubbleTracker.getInstance().trackEvent("orderDetail");
                String url = String.valueOf(v.getTag());
                UrlDispatcher.getInstance().dispatch(this, url);
            }
        } else if (id == R.id.yx_pay_gate_bt_back) {
            finish();
        } else if (id == R.id.yx_pay_gate_service_call) {
            dialService();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Row for a promotional activity; it becomes clickable and shows an arrow only when the
     * activity has a link.
     */
    class PrizeRecordItem extends ItemViewHolder<PayActivity> implements View.OnClickListener {

        @ViewId(value = R2.id.yx_pay_gate_lottery_desc)
        TextView mDescView;

        @ViewId(value = R2.id.yx_game_sdk_arrow)
        TextView mArrowView;

        public PrizeRecordItem() {
            super(PaySuccessActivity.this, mLotteryListView, false);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.pay_gate_lottery_success_item;
        }

        @Override
        public void onBind(int position, int dataSize, PayActivity object) {
            mDescView.setText(object.getDescription());
            if (TextUtils.isEmpty(object.getActivityLink())) {
                mArrowView.setVisibility(View.GONE);
            } else {
                // The listener is attached only to rows with a link, and onClick checks the link
                // again before dispatching.
                getRootView().setOnClickListener(this);
                mArrowView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            PayActivity item = getData();
            if (TextUtils.isEmpty(item.getActivityLink())) {
                return;
            }
            UrlDispatcher.getInstance().dispatch(PaySuccessActivity.this, item.getActivityLink());
        }
    }

    /**
     * Row for a won prize, with a button that dispatches the prize's link URL.
     */
    class WinPrizeItem extends ItemViewHolder<PayHomeInfo.PrizeItem> implements View.OnClickListener {
        public WinPrizeItem() {
            super(PaySuccessActivity.this);
        }

        @ViewId(value = R2.id.yx_pay_gate_lottery_name)
        private TextView mLotteryNameView;

        @ViewId(value = R2.id.yx_pay_gate_ajmd)
        private ImageView mIconView;

        @ViewId(value = R2.id.yx_pay_gate_view_btn)
        private Button mViewButton;

        @ViewId(value = R2.id.yx_pay_gate_lottery_bottom_line)
        private View mBottomLine;

        @Override
        protected int getLayoutRes() {
            return R.layout.pay_gate_lottery_result_item;
        }

        @Override
        public void onBind(int position, int size, PayHomeInfo.PrizeItem item) {
            // The icon appears only on the row at position 0, which is the first prize because
            // prizes are numbered from 0.
            mIconView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            String name = item.getPrizeName();
            mLotteryNameView.setText(String.format("恭喜您！获得%s", name));
            mViewButton.setOnClickListener(this);
            mViewButton.setText("查看奖品详情");
            // size is the total including activity rows, so the bottom line is hidden only when a
            // prize is the last row overall. With two prizes and one activity, no prize row hides
            // it.
            boolean isLastItem = position == (size - 1);
            mBottomLine.setVisibility(
                    isLastItem ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (v == mViewButton) {
                PayHomeInfo.PrizeItem data = getData();
                UrlDispatcher.getInstance().dispatch(PaySuccessActivity.this, data.getLinkUrl());
            }
        }
    }

    /**
     * Row shown when the result carries a no-prize entry; its button dispatches the activity list
     * URL.
     */
    class EmptyPrizeItem extends ItemViewHolder<PayHomeInfo.NoAccessPrize> implements View.OnClickListener {
        public EmptyPrizeItem() {
            super(PaySuccessActivity.this);
        }

        @ViewId(value = R2.id.yx_pay_gate_lottery_name)
        private TextView mLotteryNameView;

        @ViewId(value = R2.id.yx_pay_gate_ajmd)
        private ImageView mIconView;

        @ViewId(value = R2.id.yx_pay_gate_view_btn)
        private Button mViewButton;

        @ViewId(value = R2.id.yx_pay_gate_lottery_bottom_line)
        private View mBottomLine;

        @Override
        protected int getLayoutRes() {
            return R.layout.pay_gate_lottery_result_item;
        }

        @Override
        public void onBind(int position, int size, PayHomeInfo.NoAccessPrize item) {
            mIconView.setVisibility(View.GONE);
            mLotteryNameView.setText("很抱歉，什么都没抽中，去看看其他活动吧");

            // The button appears only when the activity list URL is non-empty; otherwise it is
            // hidden and gets no listener.
            if (item != null && !TextUtils.isEmpty(item.getActivityListUrl())) {
                mViewButton.setVisibility(View.VISIBLE);
                mViewButton.setText("点击查看更多活动");
                mViewButton.setOnClickListener(this);
            } else {
                mViewButton.setVisibility(View.GONE);
            }
            // Unlike prize rows, this row shows its bottom line whatever its position.
            mBottomLine.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            PayHomeInfo.NoAccessPrize data = getData();
            if (data == null || TextUtils.isEmpty(data.getActivityListUrl())) {
                return;
            }
            UrlDispatcher.getInstance().dispatch(PaySuccessActivity.this, data.getActivityListUrl());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when no query was ever started, because the request object is created only in
        // startQuery.
        if (mPayRequest != null) {
            mPayRequest.cancelAll();
        }
        // The delegate is told the trade is complete with 0 every time this screen is destroyed,
        // whatever the query returned.
        if (YXPayApi.getPayDelegate() != null) {
            YXPayApi.getPayDelegate().onTradeComplete(0);
        }
    }
}
