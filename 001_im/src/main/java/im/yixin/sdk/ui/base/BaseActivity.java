/*
 * Abstract base for SDK screens: it sets a layout, then runs fixed setup hooks in order.
 */
package im.yixin.sdk.ui.base;

import android.app.Activity;
import android.view.View;

import im.yixin.sdk.base.utils.ToastUtils;

/**
 * SDK界面的基类：设置布局后依次找控件、设监听、初始化、请求数据。
 */
public abstract class BaseActivity extends Activity {

    protected void onCreateView(int layoutId) {
        // The layout must be set first so findWidgets can locate views, and listeners and data
        // loading then run on existing widgets.
        setContentView(layoutId);
        findWidgets();
        initListener();
        initComponent();
        asyncRetrive();
    }

    /**
     * This is the only required hook; the other hooks default to doing nothing.
     */
    protected abstract void findWidgets();

    protected void initListener() {
    }

    protected void initComponent() {
    }

    protected void asyncRetrive() {
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    /**
     * 网络请求失败时由 ProxyUtils 调用。
     */
    protected void showErrorMessage(Integer code, String msg) {
        ToastUtils.show(msg, this);
    }
}
