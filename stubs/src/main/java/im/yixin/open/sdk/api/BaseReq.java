package im.yixin.open.sdk.api;

/** Stand-in (YX open SDK): a request the YX app sends to the game. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
