/*
 * Lists the floating-panel messages taken from the host data and opens the one tapped. injectViews
 * binds the views and fills a FloatMessageAdapter with the host's message list. onItemClick
 * records the click and marks an unread message read, both in the database and in memory. It then
 * either dispatches the message URL directly or asks MessageListController to open it in a web
 * section.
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
import im.yixin.common.widget.ViewId;
import im.yixin.common.widget.adapter.ItemListAdapter;
import im.yixin.common.widget.adapter.ViewTypeItem;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.cache.GameSdkDatabase;
import im.yixin.gamesdk.floater.adapter.FloatMessageAdapter;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.widget.panel.BaseSection;
import im.yixin.gamesdk.floater.widget.panel.SectionKey;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;

import java.util.List;

/**
 * Description: 消息列表
 */
public class MessageListWindow extends BaseSection<List<FloatMessage>, View, MessageListController> implements AdapterView.OnItemClickListener {

    @ViewId(R2.id.yx_game_sdk_list_view)
    protected ListView listView;

    @ViewId(R2.id.yx_game_sdk_empty)
    private TextView emptyView;
    private BaseAdapter adapter;

    protected MessageListWindow(SectionKey host, MessageListController parent) {
        super(host, parent);
    }

    private void initTitle() {
        setTitle(getContext2().getString(R.string.message_center));
    }

    @Override
    protected View createView(ViewGroup parent) {
        View view = ViewUtil.inflateView(PluginHost.getPluginContext(), R.layout.float_stack_window_listview, parent, false);
        return view;
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // Binds the @ViewId fields from the inflated view. It must run before the listView calls
        // below.
        ViewUtil.injectViews(this, getView());

        // The adapter receives the host's List<FloatMessage> as a raw list, so its rows are the
        // same objects that onItemClick later marks read.
        adapter = new FloatMessageAdapter(PluginHost.getPluginContext());
        ((ItemListAdapter) adapter).setItems((List) getHostData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initTitle();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HubbleTracker.getInstance().trackEvent("msgDetailClick");
        ViewTypeItem object = (ViewTypeItem) parent.getItemAtPosition(position);
        if (object == null) {
            return;
        }
        FloatMessage item = (FloatMessage) object;
        // Saving by message id and setting the in-memory flag keep the stored and visible state in
        // step, and notifyDataSetChanged redraws the row. A message with an empty URL is still
        // marked read before returning.
        if (!item.isRead()) {
            GameSdkDatabase.peekInstance().saveFloatMessage(item.getMessageId());
            item.setRead(true);
            adapter.notifyDataSetChanged();
        }
        showMessage("GAME_SDK_MessagedetailClicks");
        String dispatchUrl = item.getUrl();
        if (TextUtils.isEmpty(dispatchUrl)) return;

        final UrlDispatcher urlDispatcher = UrlDispatcher.getInstance();
        // 本地链接处理
        if (urlDispatcher.isFullScreen(dispatchUrl)) {
            urlDispatcher.dispatch(getContext2(), dispatchUrl);
            return;
        }
        getParentSection().loadUrl(dispatchUrl);

    }

}
