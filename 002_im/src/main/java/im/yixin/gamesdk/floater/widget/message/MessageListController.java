/*
 * Hosts the message center as a stack of sections. injectViews pushes MessageListWindow first.
 * loadUrl, which that window calls for links that are not full-screen, pushes a WebSection on top
 * and loads the URL into it. The web view helper arrives as a constructor argument rather than
 * being taken from the panel.
 */
package im.yixin.gamesdk.floater.widget.message;

import im.yixin.common.web.WebPageView;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.widget.panel.FloatPanel;
import im.yixin.gamesdk.floater.widget.panel.SectionKey;
import im.yixin.gamesdk.floater.widget.panel.StackSection;
import im.yixin.gamesdk.floater.widget.panel.WebSection;

import java.util.List;

/**
 * Description: 消息列表
 */
public class MessageListController extends StackSection<List<FloatMessage>,FloatPanel> {

    private WebPageView webHelper;

    public MessageListController(SectionKey host, FloatPanel parent, WebPageView webPageView) {
        super(host,parent);
        this.webHelper = webPageView;
    }

    /**
     * 由子标签点击时触发，打开自定义的默认网页
     */
    protected void loadUrl(String url) {
        WebSection mWebSection = new WebSection(null,this,webHelper);
        pushSection(mWebSection);
        mWebSection.loadUrl(url);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        pushSection(new MessageListWindow(getHost(),this));
    }

}
