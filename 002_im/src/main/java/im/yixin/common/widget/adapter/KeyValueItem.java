/*
 * Row model holding a name, a key, a value and an enter flag, and always reporting the key-value
 * view type. Every constructor ends in the four-argument one. The FloatKVTag forms copy the tag's
 * name, key and enter flag, and take the value from the tag or from the caller. The plain forms
 * use an empty name and default enter to false.
 */
package im.yixin.common.widget.adapter;

import im.yixin.gamesdk.floater.FloatKVTag;

public class KeyValueItem implements Item {

    private String name;
    private String key;
    private String value;
    private boolean enter;

    public KeyValueItem(FloatKVTag floatKVTag) {
        this(floatKVTag.name(), floatKVTag.key(), floatKVTag.value(), floatKVTag.enter());
    }

    public KeyValueItem(String key, String value) {
        this(key, value, false);
    }

    public KeyValueItem(String key, String value, boolean enter) {
        this("", key, value, enter);
    }

    public KeyValueItem(FloatKVTag floatKVTag, String value) {
        this(floatKVTag.name(), floatKVTag.key(), value, floatKVTag.enter());
    }

    public KeyValueItem(String name, String key, String value, boolean enter) {
        this.name = name;
        this.key = key;
        this.value = value;
        this.enter = enter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnter(boolean enter) {
        this.enter = enter;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * DefaultItemViewHolder reads this flag to show the right arrow when true and hide it, while
     * keeping its space, when false.
     */
    public boolean getEnter() {
        return enter;
    }

    @Override
    public int getViewType() {
        return ViewTypes.VIEW_TYPE_KEY_VALUE;
    }
}
