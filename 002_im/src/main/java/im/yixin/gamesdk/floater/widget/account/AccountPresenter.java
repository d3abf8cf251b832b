/*
 * Stack section that hosts the account pages inside the floating menu. When its views are injected
 * it pushes an AccountPage as the first entry, and openPage pushes a WebSection on top of it,
 * using the host's title callback.
 */
package im.yixin.gamesdk.floater.widget.account;

import im.yixin.common.web.WebViewCallback;
import im.yixin.gamesdk.floater.widget.panel.FloatMenuPage;
import im.yixin.gamesdk.floater.widget.panel.SectionItem;
import im.yixin.gamesdk.floater.widget.panel.SectionKey;
import im.yixin.gamesdk.floater.widget.panel.StackSection;
import im.yixin.gamesdk.floater.widget.panel.WebSection;

public class AccountPresenter extends StackSection<SectionItem, FloatMenuPage> {
    private WebViewCallback webHost;

    public AccountPresenter(SectionKey key, FloatMenuPage host) {
        super(key, host);
        // The title callback is taken from the host once, at construction, and is shared by every
        // WebSection created in openPage.
        webHost = host.getTitleCallback();
    }

    protected void openPage(String url) {
        // The section is pushed before loadUrl, so it is already on the stack while the URL loads.
        WebSection webSection = new WebSection<>(null, this, webHost);
        pushSection(webSection);
        webSection.loadUrl(url);
    }

    @Override
    public void injectViews() {
        super.injectViews();

        // Runs after super.injectViews so the stack is set up before the account page is pushed
        // onto it.
        pushSection(new AccountPage(getHost(), this));
    }
}
