/*
 * Wraps a data object with a selection flag for the panel lists.
 */
package im.yixin.gamesdk.floater.widget.panel;

public class SectionItem {

    private boolean selected;

    private Object data;

    public SectionItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Equality and hash use only the wrapped data, so items around equal data match even when
     * their selected flags differ; two items with null data are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SectionItem that = (SectionItem) o;
        if (this.data != null) {
            return this.data.equals(that.data);
        } else {
            return that.data == null;
        }
    }

    @Override
    public int hashCode() {
        return this.data != null ? this.data.hashCode() : 0;
    }

}
