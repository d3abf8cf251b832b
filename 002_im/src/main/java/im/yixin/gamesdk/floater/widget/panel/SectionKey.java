/*
 * A section identity made of an int type and a string key, with a payload carried alongside.
 * equals and hashCode use only the type and the key, with two null keys counting as equal. Two
 * keys that differ only in payload are therefore equal, and setPayload can change a key already
 * stored in a HashMap without breaking its lookup.
 */
package im.yixin.gamesdk.floater.widget.panel;

public class SectionKey{

    private int type;
    private Object payload;
    private String key;


    public SectionKey(int type,String key,Object data) {
        this.type=type;
        this.key = key;
        this.payload=data;
    }

    public int getType() {
        return type;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SectionKey that = (SectionKey) o;

        if (type != that.type) return false;
        return key != null ? key.equals(that.key) : that.key == null;

    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }
}
