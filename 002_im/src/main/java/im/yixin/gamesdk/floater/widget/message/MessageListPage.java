/*
 * Shows the floating menu's message list and opens a message when it is tapped. Views are injected
 * and the adapter is filled from the section's List<FloatMessage> once, in injectViews, while
 * onShow only resets the title. A click marks an unread message as read, both in SdkDatabase and
 * in memory, then routes its URL either to the UrlDispatcher or to the parent presenter's web
 * stack.
 */
package im.yixin.gamesdk.floater.widget.message;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.BindView;
import im.yixin.common.widget.adapter.Item;
import im.yixin.common.widget.adapter.ItemListAdapter;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.floater.adapter.MessageListAdapter;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.widget.panel.BaseSection;
import im.yixin.gamesdk.floater.widget.panel.SectionKey;
import im.yixin.gamesdk.storage.SdkDatabase;
import im.yixin.gamesdk.tracking.HubbleTracker;

import java.util.List;

public class MessageListPage extends BaseSection<List<FloatMessage>, View, MessagePresenter> implements AdapterView.OnItemClickListener {

    @BindView(viewId = R.id.yx_game_sdk_empty)
    private TextView emptyView;

    @BindView(viewId = R.id.yx_game_sdk_list_view)
    protected ListView listView;
    /**
     * Created once in injectViews; onItemClick calls notifyDataSetChanged on it after a message's
     * read state changes.
     */
    private BaseAdapter adapter;

    protected MessageListPage(SectionKey key, MessagePresenter presenter) {
        super(key, presenter);
    }

    private void applyMessageTitle() {
        setTitle(getContext2().getString(R.string.message_center));
    }

    @Override
    protected View createView(ViewGroup container) {
        return ViewUtil.inflateView(SdkInitializer.getPluginContext(), R.layout.float_stack_window_listview,
                container, false);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // Binds the @BindView fields on this page to the inflated view, so listView is non-null
        // from this point.
        ViewUtil.inject(this, getView());

        adapter = new MessageListAdapter(SdkInitializer.getPluginContext());
        ((ItemListAdapter) adapter).setItems((List) getData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onShow() {
        super.onShow();
        applyMessageTitle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HubbleTracker.getInstance().trackEvent4("msgDetailClick");
        Item item = (Item) parent.getItemAtPosition(position);
        if (item != null) {
            // Every row in this list is expected to be a FloatMessage; another Item type would
            // throw ClassCastException here.
            FloatMessage message = (FloatMessage) item;
            if (!message.isRead()) {
                // The message id is stored in the database before the in-memory flag is set, so
                // the read state persists beyond this list instance.
                SdkDatabase.getInstance().insertFloatMessage(message.getMessageId());
                message.setRead(true);
                adapter.notifyDataSetChanged();
            }

            openUrl("GAME_SDK_MessagedetailClicks");
            String url = message.getUrl();
            if (!TextUtils.isEmpty(url)) {
                UrlDispatcher router = UrlDispatcher.getInstance();
                // Full-screen URLs open through the UrlDispatcher. Any other non-empty URL is pushed as a
                // web page on the parent stack.
                if (router.isFullScreen(url)) {
                    router.dispatch(getContext2(), url);
                } else {
                    // getParent() is the MessagePresenter, whose openPage pushes a WebSection and
                    // loads the URL in it.
                    getParent().openPage(url);
                }
            }
        }
    }
}
