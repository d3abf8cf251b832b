/*
 * Renders a list of coupons, each row inflated from one layout that holds two alternative
 * sections. A coupon type of 50 shows the balance section, and any other type shows the normal
 * coupon section, filled with amount, name, validity and a usable flag. The list is held by
 * reference, so getCount reflects the caller's current contents after a refresh.
 */
package im.yixin.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.sdk.base.utils.DisplayUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SpannableUtils;
import im.yixin.sdk.services.bean.ConponInfo;

import java.util.List;

public class MyAdapter extends BaseAdapter {
    List<ConponInfo.CouponList> mList;
    private Context mContext;

    public MyAdapter(List<ConponInfo.CouponList> couponLists, Context context) {
        mList = couponLists;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConponInfo.CouponList couponList = mList.get(position);
        // A fresh row is inflated on every call and convertView is not reused.
        View mView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "yixin_sdk_item_djq_no_use"), null);
        LinearLayout mLlLeftNormal = (LinearLayout) mView.findViewById(ResourceUtils.getId(mContext, "yixin_coupon_normal_layout"));
        TextView mTvNum = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "yixin_coupon_money_cnt"));
        LinearLayout mLlRight = (LinearLayout) mView.findViewById(ResourceUtils.getId(mContext, "yixin_coupon_right_layout"));
        TextView mTvRightTop = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "yixin_coupon_normal_limit"));
        TextView mTvRightBottom = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "yixin_coupon_normal_date"));

        //余额布局
        RelativeLayout mRlBalanceLayout = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "yixin_coupon_balance_layout"));
        TextView mTvlUserBalance = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "yixin_coupon_balance_cnt"));
        TextView mTvDateBalance = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "yixin_coupon_balance_date"));
        TextView mTvInfoBalance = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "yixin_coupon_balance_limit"));

        // The two sections are mutually exclusive. For example, type 10 shows the normal block and
        // hides the balance block, while type 50 does the reverse.
        mLlLeftNormal.setVisibility(couponList.getCouponType() != 50 ? View.VISIBLE : View.GONE);//普通代金券
        mRlBalanceLayout.setVisibility(couponList.getCouponType() != 50 ? View.GONE : View.VISIBLE);//余额代金券

        if (couponList.getCouponType() != 50) {
            // The amount is shown after a currency sign, and the span range 0 to 1 covers only
            // that leading sign, sized at 12sp converted to pixels. For example, for "￥20" only
            // the "￥" is resized.
            mTvNum.setText(SpannableUtils.spannableTextSize(String.format("￥%s", couponList.getCouponMoney()), 0, 1, DisplayUtils.sp2px(mContext, 12), false));
            // The amount and the right-hand block take their selected state from isUsable, so
            // usable and unusable coupons can be styled differently.
            mTvNum.setSelected(couponList.isUsable());
            mLlRight.setSelected(couponList.isUsable());
            mTvRightTop.setText(couponList.getCouponName());
            mTvRightBottom.setText(couponList.getValidateTime());
        } else {
            String realCoupon = String.format("当前代金券余额：￥%s", couponList.getCouponMoney());
            // The fixed label before the amount is eight characters long, so the color span from 0
            // to 8 covers exactly the label and leaves the amount unstyled.
            mTvlUserBalance.setText(SpannableUtils.spannableTextColor(mContext, realCoupon, 0, 8, ResourceUtils.getColorId(mContext, "yixin_text_color")));
            mTvDateBalance.setText(couponList.getValidateTime());
            mTvInfoBalance.setText(couponList.getTipInfo());
        }
        return mView;
    }
}
