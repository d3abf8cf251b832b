/*
 * A web payment page that checks each URL it loads for a result marker and finishes with a result
 * code when one appears. It also appends an app tag to the base user agent.
 */
package im.yixin.paysdk.paygate.paytool.netease;

import android.net.Uri;
import android.text.TextUtils;

import im.yixin.paysdk.paygate.paytool.h5.H5PayWebViewActivity;

/**
 * 网易H5支付页面
 */
public class NeteaseH5PayActivity extends H5PayWebViewActivity {

    public final String REDIRECT_URL = "http://game.example/c/umf-pay-loading";

    @Override
    public InterceptResult isFinish(String url) {
        if (url.contains("tradeStatus")) {
            Uri uri = Uri.parse(url);
            String status = uri.getQueryParameter("tradeStatus");
            if (TextUtils.equals(status, "1") || TextUtils.equals(status, "2") || TextUtils.equals(status, "3")) {
                setResult(RESULT_OK);
            } else {
                setResult(101);
            }
            return InterceptResult.INTERCEPT_WITH_FINISH;
        } else if (url.contains("orderSuccess")) {
            setResult(RESULT_OK);
            return InterceptResult.INTERCEPT_WITH_FINISH;
        }
        return InterceptResult.DONT_INTERCEPT;
    }

    @Override
    public String ua() {
        return super.ua() + " epay163App/3.4.0";
    }
}
