package im.yixin.open.sdk.api;

/** Stand-in (YX open SDK): the answer (type 2) to the game's authorisation request, an auth code. */
public class SendAuthToYX {
    public static final int TYPE = 2;

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
