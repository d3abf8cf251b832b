package im.yixin.open.sdk.api;

/** Stand-in (YX open SDK): a message shared through the YX app. */
public class YXMessage {
    public String title;
    public String description;
}
