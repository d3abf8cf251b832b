package im.yixin.common.model;

/**
 * A plain mutable holder for a shareable entry's title, link and selection flag.
 */
public class ShareItem {
    public String title;
    public String url;
    public boolean selected;
}
