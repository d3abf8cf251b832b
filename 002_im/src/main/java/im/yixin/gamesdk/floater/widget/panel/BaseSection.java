/*
 * Base for a tree of floating-panel sections. The constructor builds the section's view and tags
 * that view with the section itself, so container sections can map a child view back to its
 * section. It then injects annotated views. State travels upward: notifyStateChanged reads
 * isEnabled and isCancelled and hands them to the parent's onStateChanged, which by default keeps
 * forwarding to its own parent. setTitle climbs the same chain.
 */
package im.yixin.gamesdk.floater.widget.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.common.state.Cancellable;
import im.yixin.common.state.Selectable;
import im.yixin.common.util.ViewUtil;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 悬浮窗child
 *
 */
@SuppressWarnings("unchecked")
public abstract class BaseSection<T, V extends View, CS extends BaseSection> implements Selectable, Cancellable,
        SectionState.Listener, SectionState.Notifier {

    private SectionKey host;

    private V view;

    private CS parentSection;

    protected BaseSection(SectionKey host, CS parentSection) {
        this.host = host;
        this.parentSection = parentSection;
        // Runs inside the base constructor, before any subclass field initializers or constructor
        // bodies, so createView and injectViews overrides cannot use subclass fields. A root
        // section inflates its view with a null parent.
        view = createView(parentSection == null ? null : (ViewGroup) parentSection.getView()); // NOSONAR
        view.setTag(this);
        injectViews();
    }

    protected abstract V createView(ViewGroup parent);

    public void showMessage(String msg) {
        showMessage(msg, false);
    }

    protected void showMessage(String msg, boolean urgent) {
        StatsReporter.recordEventAndMaybeUpload(msg, urgent);
    }

    @Override
    public void onStateChanged(boolean allow, boolean warn) {
        if (getParentSection() != null) {
            getParentSection().onStateChanged(allow, warn);
        }
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void cancel() {

    }

    public void injectViews() {
        ViewUtil.injectViews(this, view);
    }

    public V getView() {
        return view;
    }

    protected Context getContext2() {
        return PluginHost.getPluginContext();
    }

    public SectionKey getHost() {
        return host;
    }

    @SuppressWarnings("unchecked")
    public T getHostData() {
        return (T) host.getPayload();
    }

    public CS getParentSection() {
        return parentSection;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public void notifyStateChanged() {
        boolean allow = isEnabled();
        boolean warn = isCancelled();
        if (getParentSection() != null) {
            getParentSection().onStateChanged(allow, warn);
        } else {
            // A root section has no parent to report to, so it handles the values itself.
            onStateChanged(allow, warn);
        }
    }

    public void onDetach() {
        // Clearing the tag stops containers from resolving this view back to a detached section.
        view.setTag(null);
    }

    public void setTitle(String title) {
        if (getParentSection() != null) {
            getParentSection().setTitle(title);
        }
    }

}
