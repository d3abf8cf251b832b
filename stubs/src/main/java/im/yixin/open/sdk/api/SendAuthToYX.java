package im.yixin.open.sdk.api;

import android.os.Bundle;

/** Stand-in (YX open SDK): the game's authorisation request (type 2) and its answer, an auth code. */
public class SendAuthToYX {
    public static final int TYPE = 2;

    public static class Req extends BaseReq {
        public String state;
        public String scope;
        public String redirectUrl;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_yxapi_sendauth_resp_code", code);
            bundle.putString("_yxapi_sendauth_resp_state", state);
        }

        @Override
        void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("_yxapi_sendauth_resp_code");
            state = bundle.getString("_yxapi_sendauth_resp_state");
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
