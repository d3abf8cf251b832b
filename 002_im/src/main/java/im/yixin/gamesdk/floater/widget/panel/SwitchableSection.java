/*
 * A section that shows one child section at a time inside a container, chosen by a SectionKey.
 * setCurrentKey stores the key and swaps the container's content. A child is created lazily
 * through createSection and cached per key, any views already shown are hidden and removed, and
 * then the new view is added and shown before onUpdate and onSectionChanged run. The current child
 * is found through the tag on the container's first view, and back, key-interception, show and
 * hide calls are delegated to it.
 */
package im.yixin.gamesdk.floater.widget.panel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 可切换的区间Section
 */
public abstract class SwitchableSection<T, V extends View, CS extends BaseSection> extends BaseSection<T, V, CS> {

    /**
     * getCurrentSection casts the first child's tag to BaseSection, so any view placed in this
     * container must carry its section as its tag.
     */
    protected abstract ViewGroup getContainer();

    protected abstract SectionKey getDefaultKey();

    private SectionKey currentKey;

    /**
     * Holds one child instance per type and key, reused across switches; entries are added here
     * and never removed.
     */
    private HashMap<SectionKey, BaseSection> sections = new HashMap<>();

    protected abstract BaseSection createSection(SectionKey key);

    public SectionKey getCurrentKey() {
        return currentKey;
    }

    protected SwitchableSection(SectionKey host, CS parent) {
        super(host, parent);
    }

    protected BaseSection getCurrentSection() {

        ViewGroup container = getContainer();
        // Returns null until some section has been shown, e.g. before ensureCurrentKey has run.
        if (container.getChildCount() == 0) {
            return null;
        }
        return (BaseSection) container.getChildAt(0).getTag();

    }

    /**
     * Changes nothing if a key is already set; a null default key leaves the container empty.
     */
    protected void ensureCurrentKey() {
        if (currentKey == null) {
            SectionKey key = getDefaultKey();
            if (key != null) {
                setCurrentKey(key);
            }
        }
    }

    private void showCurrentSection() {

        if (currentKey == null) {
            return;
        }
        BaseSection section = sections.get(currentKey);

        if (section == null) {
            // A null result is not cached, so createSection is called again on the next show, and
            // the container stays as it was.
            section = createSection(currentKey);
            if (section != null) {
                sections.put(currentKey, section);
            }
        }

        if (section != null) {
            ViewGroup container = getContainer();
            int count = container.getChildCount();
            View view;
            Object tag;
            // Each pass removes the child at index 0, since every removal shifts the rest down:
            // with two children, the first pass removes the first one and the second pass removes
            // the former second. Every tagged section gets onHide before its view is removed.
            for (int i = 0; i < count; i++) {
                view = container.getChildAt(0);
                tag = view.getTag();
                if (tag instanceof BaseSection) {
                    ((BaseSection) tag).onHide();
                }
                container.removeView(view);
            }
            // The new view is added before onShow, onUpdate and onSectionChanged run, so those
            // callbacks already see it as the current section. Reselecting the shown key hides it
            // and then shows it again.
            container.addView(section.getView());
            section.onShow();
            onUpdate();
            onSectionChanged(currentKey);
        }
    }

    protected SectionKey obtainKey(int type, Object data) {
        return obtainKey(type, "", data);
    }

    /**
     * A linear scan over the cached keys that matches on type and key. A match gets its payload
     * replaced and the cached instance is returned; otherwise a new, uncached key is created. The
     * one-argument form uses "" as the key.
     */
    protected SectionKey obtainKey(int type, String key, Object data) {
        Iterator<SectionKey> keys = sections.keySet().iterator();
        while (keys.hasNext()) {
            SectionKey sKey = keys.next();
            if (sKey.getType() == type && TextUtils.equals(sKey.getKey(), key)) {
                sKey.setPayload(data);
                return sKey;
            }
        }

        return new SectionKey(type, key, data);
    }

    @Override
    public boolean onBackPressed() {
        // When no child is shown, back, interception and go-back queries all report false.
        BaseSection section = getCurrentSection();
        if (section != null) {
            return section.onBackPressed();
        }
        return false;
    }

    protected void setCurrentKey(SectionKey key) {
        currentKey = key;
        showCurrentSection();
    }

    @Override
    public boolean isKeyInterceptable() {
        BaseSection section = getCurrentSection();
        if (section != null) {
            return section.isKeyInterceptable();
        }
        return false;
    }

    protected void onSectionChanged(SectionKey key) {
    }

    @Override
    public boolean canGoBack() {
        BaseSection section = getCurrentSection();
        if (section != null) {
            return section.canGoBack();
        }
        return false;
    }

    @Override
    public void goBackIfPossible() {
        BaseSection section = getCurrentSection();
        // goBackIfPossible is passed to the child only after the child's canGoBack confirms it.
        if (section != null && section.canGoBack()) {
            section.goBackIfPossible();
        }
    }

    @Override
    public void onShow() {
        // The base class is shown first, then the current child if one is displayed; onHide
        // follows the same order.
        super.onShow();
        if (getCurrentSection() != null) {
            getCurrentSection().onShow();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (getCurrentSection() != null) {
            getCurrentSection().onHide();
        }
    }

}
