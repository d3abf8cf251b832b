package im.yixin.open.sdk.api;

import android.os.Bundle;

/** Stand-in (YX open SDK): the YX app's answer to a request of the game; errCode 0 is success. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    /** Writes the answer into intent extras, as the YX app hands it to the game's entry activity. */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_yxapi_command_type", getType());
        bundle.putInt("_yxapi_baseresp_errcode", errCode);
        bundle.putString("_yxapi_baseresp_errstr", errStr);
        bundle.putString("_yxapi_baseresp_transaction", transaction);
    }

    void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_yxapi_baseresp_errcode");
        errStr = bundle.getString("_yxapi_baseresp_errstr");
        transaction = bundle.getString("_yxapi_baseresp_transaction");
    }
}
