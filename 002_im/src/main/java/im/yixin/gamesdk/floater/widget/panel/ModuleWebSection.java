/*
 * Web section whose page is the URL of the module carried by its host key.
 */
package im.yixin.gamesdk.floater.widget.panel;

import im.yixin.common.web.WebPageView;
import im.yixin.gamesdk.floater.model.ModuleInfo;

@SuppressWarnings("unchecked")
public class ModuleWebSection extends WebSection<SectionItem> {

    protected ModuleWebSection(SectionKey host, FloatPanel parentSection, WebPageView listener) {
        super(host, parentSection, listener);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // Runs during construction, after WebSection has prepared the WebView; the payload must be
        // a SectionItem wrapping a ModuleInfo.
        ModuleInfo module = (ModuleInfo) getHostData().getData();
        loadUrl(module.getUrl());
    }
}
