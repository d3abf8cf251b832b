/*
 * Stack section that hosts the message pages inside the floating menu. When its views are injected
 * it pushes a MessageListPage as the first entry, and openPage pushes a WebSection on top of it,
 * using the WebViewCallback passed to the constructor.
 */
package im.yixin.gamesdk.floater.widget.message;

import im.yixin.common.web.WebViewCallback;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.widget.panel.FloatMenuPage;
import im.yixin.gamesdk.floater.widget.panel.SectionKey;
import im.yixin.gamesdk.floater.widget.panel.StackSection;
import im.yixin.gamesdk.floater.widget.panel.WebSection;

import java.util.List;

public class MessagePresenter extends StackSection<List<FloatMessage>, FloatMenuPage> {
    /**
     * Supplied by the caller at construction and handed to every WebSection opened from this
     * stack.
     */
    private WebViewCallback webLauncher;

    public MessagePresenter(SectionKey key, FloatMenuPage host, WebViewCallback webLauncher) {
        super(key, host);
        this.webLauncher = webLauncher;
    }

    protected void openPage(String url) {
        WebSection webSection = new WebSection<>(null, this, webLauncher);
        // Pushed before loadUrl, so the web section is already on the stack while its URL loads.
        pushSection(webSection);
        webSection.loadUrl(url);
    }

    @Override
    public void injectViews() {
        super.injectViews();

        // Runs after super.injectViews so the stack is set up before the message list is pushed
        // onto it.
        pushSection(new MessageListPage(getHost(), this));
    }
}
