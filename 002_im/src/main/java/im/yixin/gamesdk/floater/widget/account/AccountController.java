/*
 * Hosts the account page as a stack of sections. injectViews pushes AccountWindow as the first
 * entry. loadUrl pushes a WebSection on top and only then loads the URL into it, using the web
 * callback taken from the parent FloatPanel when the container is constructed.
 */
package im.yixin.gamesdk.floater.widget.account;

import im.yixin.common.web.WebPageView;
import im.yixin.gamesdk.floater.widget.panel.FloatPanel;
import im.yixin.gamesdk.floater.widget.panel.SectionItem;
import im.yixin.gamesdk.floater.widget.panel.SectionKey;
import im.yixin.gamesdk.floater.widget.panel.StackSection;
import im.yixin.gamesdk.floater.widget.panel.WebSection;

/**
 * Description: 账号管理主容器
 */
public class AccountController extends StackSection<SectionItem,FloatPanel> {

    private WebPageView webHelper;

    public AccountController(SectionKey host, FloatPanel parent) {
        super(host, parent);
        webHelper = parent.getWebCallback();
    }

    /**
     * 打开自定义的默认网页
     */
    protected void loadUrl(String url) {
        WebSection mWebSection = new WebSection(null,this,webHelper);
        pushSection(mWebSection);
        mWebSection.loadUrl(url);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        pushSection(new AccountWindow(getHost(),this));
    }
}
