/*
 * Pairs a View with an arbitrary tag object that callers read back at whatever type they expect.
 */
package ray.toolkit.pocketx;

import android.view.View;

public class ViewHolder {

    private View view;
    private Object tag;

    public ViewHolder(View view){
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails with ClassCastException where the
     * caller uses the result, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T> T getTag() {
        return (T) tag;
    }
}
