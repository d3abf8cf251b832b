package im.yixin.gamesdk.floater.tag;

/**
 * 未读标记: a count shown as a badge, and whether it is still unread.
 */
public class Tag {

    private final int count;
    private boolean unread;

    Tag(int count) {
        this.count = count;
        this.unread = count > 0;
    }

    public boolean hasUnread() {
        return unread;
    }

    public int getCount() {
        return count;
    }

    void markRead() {
        unread = false;
    }
}
