package im.yixin.gamesdk.floater.tag;

import android.text.TextUtils;

import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.model.ModuleInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悬浮窗未读提醒: one tag per module (its count, read once the module is opened), one for the
 * message list (the unread messages) and one for the bubble's announcement. The bubble shows its
 * reminder while any tag is unread. A reload with the same count keeps a tag read.
 */
public class TagManager {

    private static final String MESSAGES_TAG = "messages_tag";
    private static final String COMMON_MESSAGE_TAG = "common_message_tag";
    private static final String MODULE_TAG_PREFIX = "module_tag_";

    private static TagManager instance;

    private final Map<String, Tag> tags = new HashMap<>();

    public static synchronized TagManager getInstance() {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    private static String moduleKey(ModuleInfo module) {
        return MODULE_TAG_PREFIX + module.getCode();
    }

    private synchronized void updateTag(String key, int count) {
        Tag old = tags.get(key);
        if (old != null && old.getCount() == count) {
            return;
        }
        tags.put(key, new Tag(count));
    }

    private synchronized void markRead(String key) {
        Tag tag = tags.get(key);
        if (tag != null) {
            tag.markRead();
        }
    }

    public void updateModules(List<ModuleInfo> modules) {
        if (modules == null) {
            return;
        }
        for (ModuleInfo module : modules) {
            updateTag(moduleKey(module), module.getCount());
        }
    }

    public void updateMessages(List<FloatMessage> messages) {
        if (messages == null) {
            return;
        }
        int unread = 0;
        for (FloatMessage message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        updateTag(MESSAGES_TAG, unread);
    }

    public void updateCommonMessage(FloatMessage message) {
        updateTag(COMMON_MESSAGE_TAG, message != null && !TextUtils.isEmpty(message.getTitle()) ? 1 : 0);
    }

    /**
     * The module has been opened.
     */
    public void updateModule(ModuleInfo module) {
        markRead(moduleKey(module));
    }

    public void markMessagesRead() {
        markRead(MESSAGES_TAG);
    }

    /**
     * The bubble was tapped: the announcements (bubble message and message list) count as seen.
     */
    public void markAllRead() {
        markRead(COMMON_MESSAGE_TAG);
        markRead(MESSAGES_TAG);
    }

    public synchronized boolean hasUnread() {
        for (Tag tag : tags.values()) {
            if (tag.hasUnread()) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean hasModuleUnread(ModuleInfo module) {
        Tag tag = tags.get(moduleKey(module));
        return tag != null && tag.hasUnread();
    }

    /**
     * Never null: a key without a tag gives an empty, read tag.
     */
    public synchronized Tag getTag(String key) {
        Tag tag = tags.get(key);
        return tag == null ? new Tag(0) : tag;
    }

    /**
     * Logout: every tag is dropped.
     */
    public synchronized void release() {
        tags.clear();
    }

    public static String formatBadgeCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
