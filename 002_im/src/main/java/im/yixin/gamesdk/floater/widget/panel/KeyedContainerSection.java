/*
 * Container that shows one child section at a time, chosen by a SectionKey. selectKey records the
 * key, and showSelected looks that key up in a per-key cache, creating the section through
 * createSection on first use. It then swaps the section into getContainer as the sole child,
 * pausing the outgoing child and resuming the new one. State queries and cancel are delegated to
 * whichever section currently sits in the container.
 */
package im.yixin.gamesdk.floater.widget.panel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * 带Key的容器+
 */
public abstract class KeyedContainerSection<T, V extends View, CS extends BaseSection> extends
        BaseSection<T, V, CS> {

    private SectionKey selectedKey;

    private HashMap<SectionKey, BaseSection> sections;

    /**
     * The map is assigned after super returns, so it is still null while createView and
     * injectViews run from the base constructor.
     */
    protected KeyedContainerSection(SectionKey host, CS parentSection) {
        super(host, parentSection);
        sections = new HashMap<>();
    }

    private void showSelected() {
        if (selectedKey == null) {
            return;
        }
        BaseSection section = sections.get(selectedKey);
        if (section == null) {
            section = createSection(selectedKey);
            if (section != null) {
                sections.put(selectedKey, section);
            }
        }
        // If createSection returns null, nothing is cached and the current child stays shown.
        if (section == null) {
            return;
        }
        ViewGroup container = getContainer();
        int count = container.getChildCount();
        for (int i = 0; i < count; ++i) {
            // Always index 0: each removeView shifts the remaining children down, and count was
            // read before the loop.
            View child = container.getChildAt(0);
            Object tag = child.getTag();
            if (tag instanceof BaseSection) {
                ((BaseSection) tag).onPause();
            }
            container.removeView(child);
        }
        container.addView(section.getView());
        section.onResume();
        // Reported after the swap so that parents see the new child's enabled and cancelled state.
        notifyStateChanged();
        onKeySelected(selectedKey);
    }

    protected abstract BaseSection createSection(SectionKey key);

    protected SectionKey obtainKey(int operation, Object data) {
        return obtainKey(operation, "", data);
    }

    protected SectionKey obtainKey(int operation, String state, Object data) {
        for (SectionKey key : sections.keySet()) {
            // A cached key with the same type and key string is reused with its payload replaced,
            // so showSelected hits the cache instead of building a second section for the same
            // operation.
            if (key.getType() == operation && TextUtils.equals(key.getKey(), state)) {
                key.setPayload(data);
                return key;
            }
        }
        return new SectionKey(operation, state, data);
    }

    @Override
    public boolean isSelected() {
        BaseSection section = getCurrentSection();
        if (section != null) {
            return section.isSelected();
        } else {
            return false;
        }
    }

    protected void selectKey(SectionKey key) {
        selectedKey = key;
        showSelected();
    }

    @Override
    public boolean isEnabled() {
        BaseSection section = getCurrentSection();
        return section != null && section.isEnabled();
    }

    protected void onKeySelected(SectionKey key) {

    }

    @Override
    public boolean isCancelled() {
        BaseSection section = getCurrentSection();
        return section != null && section.isCancelled();
    }

    @Override
    public void cancel() {
        BaseSection section = getCurrentSection();
        // The child is only told to cancel when it reports itself cancelled.
        if (section != null && section.isCancelled()) {
            section.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getCurrentSection() != null) {
            getCurrentSection().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getCurrentSection() != null) {
            getCurrentSection().onPause();
        }
    }

    protected abstract ViewGroup getContainer();

    protected abstract SectionKey getDefaultKey();

    public SectionKey getSelectedKey() {
        return selectedKey;
    }

    protected void selectDefault() {
        // An existing selection is kept; the default key only applies when nothing has been
        // selected yet.
        if (selectedKey != null) {
            return;
        }
        SectionKey defaultKey = getDefaultKey();
        if (defaultKey == null) {
            return;
        }
        selectKey(defaultKey);
    }

    protected BaseSection getCurrentSection() {
        ViewGroup container = getContainer();
        // Relies on the tag set in the BaseSection constructor; an empty container means there is
        // no current section.
        if (container.getChildCount() == 0) {
            return null;
        } else {
            View child = container.getChildAt(0);
            return (BaseSection) child.getTag();
        }
    }

}
