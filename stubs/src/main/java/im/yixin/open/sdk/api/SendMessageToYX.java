package im.yixin.open.sdk.api;

/** Stand-in (YX open SDK): a message sent to the game from the YX app (type 1), and a share's answer. */
public class SendMessageToYX {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public YXMessage message;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
