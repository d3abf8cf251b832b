package com.netease.epay.sdk;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ToastUtil;

/**
 * Answer of one HttpClient request, delivered on the main thread: success with the response model,
 * otherwise parseFailureBySelf first and, when it returns false, onUnhandledFail.
 */
public abstract class NetCallback<T> {

    public abstract void success(FragmentActivity activity, T t);

    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }

    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        ToastUtil.show(activity, response.retdesc);
    }

    public void onResponseArrived() {
    }
}
