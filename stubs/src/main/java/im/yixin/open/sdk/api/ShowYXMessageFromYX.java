package im.yixin.open.sdk.api;

/** Stand-in (YX open SDK): the YX app asks the game to show a message (type 3). */
public class ShowYXMessageFromYX {
    public static final int TYPE = 3;

    public static class Req extends BaseReq {
        public String extInfo;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
