/*
 * Success screen shown after a phone number is bound, inflated from a layout resource into this
 * LinearLayout. Its single button starts an app download through YXAPPDownloadUtil and then
 * reports the download to the server. The report carries the session, the channel id and the
 * current time.
 */
package im.yixin.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.services.bean.LoginBean;
import im.yixin.sdk.ui.activity.YXAPPDownloadUtil;
import im.yixin.sdk.ui.listener.IBindPhone;

public class YXBindPhoneSuccessView extends LinearLayout implements View.OnClickListener {

    private TextView mBackToPay;

    private IBindPhone iBindPhone;

    public YXBindPhoneSuccessView(Context context) {
        super(context);
        initView(context);
    }

    public YXBindPhoneSuccessView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public YXBindPhoneSuccessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public YXBindPhoneSuccessView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * All four constructors end here, so the layout is inflated and the listener attached however
     * the view is created.
     */
    private void initView(Context mContext) {
        LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(getContext(), "yixin_bind_phone_success_view"), this);
        mBackToPay = (TextView) findViewById(ResourceUtils.getId(getContext(), "yixin_download_app"));
        mBackToPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getContext() is cast to Activity, so this view must be created with an Activity context,
        // or a ClassCastException is thrown on click.
        YXAPPDownloadUtil yxappDownloadUtil = new YXAPPDownloadUtil((Activity) getContext());
        yxappDownloadUtil.downLoadApp();
        // Passes this view as the receiver of the request; the last argument is the current time
        // in milliseconds, as a string.
        ProxyUtils.getHttpProxy().saveDownLoadInfo(this, "member/saveDownLoadInfo", SessionUtils.getSession(), SessionUtils.getChannelId(getContext()), String.valueOf(System.currentTimeMillis()));
    }

    protected void showErrorMessage(Integer errorCode, String errorMessage) {

    }

    public void refreshSaveDownLoadInfo(LoginBean loginBean) {

    }

    public void setBindListener(IBindPhone bindPhone) {
        iBindPhone = bindPhone;
    }
}
