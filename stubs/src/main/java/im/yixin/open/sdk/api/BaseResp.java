package im.yixin.open.sdk.api;

/** Stand-in (YX open SDK): the YX app's answer to a request of the game; errCode 0 is success. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
