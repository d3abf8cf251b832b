/*
 * Hosts a two-step phone-binding flow: a bind view and a success view, both reporting back to this
 * activity through IBindPhone. On success it sets the result PayActivity.BIND_SUCCESS for the
 * caller, swaps the visible view and moves the step highlight from the first indicator pair to the
 * second. The back icon and closeActivity both simply finish the activity.
 */
package im.yixin.sdk.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.ui.base.BaseActivity;
import im.yixin.sdk.ui.listener.IBindPhone;
import im.yixin.sdk.ui.widget.YXBindPhoneSuccessView;
import im.yixin.sdk.ui.widget.YXBindPhoneView;

public class YXBindPhoneActivity extends BaseActivity implements View.OnClickListener, IBindPhone {
    private YXBindPhoneView mBindPhoneView;
    private YXBindPhoneSuccessView mBindPhoneSuccessView;
    private TextView mIndex1, mIndex2, mContent1, mContent2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreateView(ResourceUtils.getLayoutId(this, "yixin_bind_phone_layout"));
    }

    @Override
    protected void findWidgets() {
        // Views are looked up by resource name through ResourceUtils, and both flow views register
        // this activity as their listener.
        mBindPhoneView = findViewById(ResourceUtils.getId(this, "yixin_bind_phone_view"));
        mBindPhoneView.setBindListener(this);
        mBindPhoneSuccessView = findViewById(ResourceUtils.getId(this, "yixin_bind_phone_success_view"));
        mBindPhoneSuccessView.setBindListener(this);
        mIndex1 = (TextView) findView(ResourceUtils.getId(this, "yixin_tv_index_1"));
        // The first step's index and label start selected, marking step one as active until
        // onBindSuccess moves the selection.
        mIndex1.setSelected(true);
        mIndex2 = (TextView) findView(ResourceUtils.getId(this, "yixin_tv_index_2"));
        mContent1 = (TextView) findView(ResourceUtils.getId(this, "yixin_tv_content_1"));
        mContent1.setSelected(true);
        mContent2 = (TextView) findView(ResourceUtils.getId(this, "yixin_tv_content_2"));
        ImageView mIvBack = findViewById(ResourceUtils.getId(this, "yixin_ic_back"));
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onBindSuccess() {
        // The result is set before anything else, so the caller receives BIND_SUCCESS however the
        // activity is closed afterwards.
        setResult(PayActivity.BIND_SUCCESS);
        mBindPhoneView.setVisibility(View.GONE);
        mBindPhoneSuccessView.setVisibility(View.VISIBLE);
        mIndex1.setSelected(false);
        mContent1.setSelected(false);
        mIndex2.setSelected(true);
        mContent2.setSelected(true);

    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view given this listener, so any click here closes the screen.
        closeActivity();
    }
}
