/*
 * An adapter that shows a list of SectionItems in a RecyclerView. The first row is a user-info row
 * with an avatar and a VIP badge, and every later row is a module row with an icon, a name and an
 * unread badge. Each holder reads the adapter's listener and ItemProvider when it binds or is
 * clicked, so either one can be set after the adapter is created. A click passes the bound
 * position and SectionItem to the optional ItemClickListener. The ItemProvider's selected item
 * decides whether a module row shows its selected icon.
 */
package im.yixin.gamesdk.floater.widget.panel;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.image.ImageLoader;
import im.yixin.common.util.ListUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.floater.manager.FloatReminderManager;
import im.yixin.gamesdk.floater.model.ModuleInfo;
import im.yixin.gamesdk.floater.model.UserInfo;
import im.yixin.gamesdk.tracking.HubbleTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 适配器：数据以Item为粒度做持有分发
 */
public class ModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type ids; getItemViewType returns TYPE_USER for position 0 and TYPE_MODULE for every
     * other position.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_MODULE = 1;

    /**
     * Receives the position captured at bind time and the whole SectionItem, not the unwrapped
     * data.
     */
    public interface ItemClickListener {

        void onItemClick(int position, Object data);

    }

    /**
     * The list is held as passed to the constructor. The holders cast getData() without checks, so
     * entry 0 must carry UserInfo and every later entry ModuleInfo.
     */
    private List<SectionItem> items;

    private ItemClickListener listener;

    /**
     * Optional; while it is null, module rows always show their normal icon.
     */
    private ItemProvider itemProvider;

    public ModuleListAdapter(List<SectionItem> data) {
        items = data;
    }

    public ItemClickListener getListener() {
        return listener;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItemProvider(ItemProvider itemProvider) {
        this.itemProvider = itemProvider;
    }

    public ItemProvider getItemProvider() {
        return itemProvider;
    }

    @Override
    public int getItemCount() {
        return ListUtil.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position, not on the data: a list of four items gives one user
        // row followed by three module rows.
        return position == 0 ? TYPE_USER : TYPE_MODULE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SectionItem item = items.get(position);
        // The type is recomputed from the position so each cast matches the holder that
        // onCreateViewHolder built for that type.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_USER) {
            UserInfoHolder mHolder = (UserInfoHolder) holder;
            mHolder.bind(position, item, this);
        } else if (viewType == TYPE_MODULE) {
            ModuleItemHolder mHolder = (ModuleItemHolder) holder;
            mHolder.bind(position, item, this);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_USER:
                viewHolder = new UserInfoHolder(parent);
                break;
            case TYPE_MODULE:
            // Any unknown view type falls through to a module row.
            default:
                viewHolder = new ModuleItemHolder(parent);
                break;
        }
        return viewHolder;
    }

    static class UserInfoHolder extends RecyclerView.ViewHolder {
        @BindView(viewId = R.id.avatar)
        private ImageView avatar;

        @BindView(viewId = R.id.vip_level)
        private ImageView vipLevel;

        public UserInfoHolder(ViewGroup parent) {
            // The layout is inflated with SdkInitializer's plugin context rather than the parent's
            // context; inject must run after super so that itemView exists.
            super(LayoutInflater.from(SdkInitializer.getPluginContext()).inflate(R.layout.user_info_module_item, parent, false));
            ViewUtil.inject(this, itemView);
        }

        public void bind(int position, SectionItem item, ModuleListAdapter adapter) {
            UserInfo data = (UserInfo) item.getData();
            ImageLoader.loadCircle(data.getUserIcon(), avatar, R.drawable.yx_game_sdk_avatar_default);

            // The badge drawable is looked up by name, e.g. grade 3 looks up "ic_vip_3". A zero id
            // is treated as having no badge, so the view is hidden.
            int vipResId = ImageLoader.getDrawableId("ic_vip_" + data.getUserGrade());
            if (vipResId == 0) {
                vipLevel.setVisibility(View.GONE);
            } else {
                vipLevel.setVisibility(View.VISIBLE);
                vipLevel.setImageResource(vipResId);
            }
            // The listener is replaced on each bind so it captures this bind's position and item.
            // It reads the adapter's listener at click time and does nothing if none is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getListener() != null) {
                        adapter.getListener().onItemClick(position, item);
                    }
                }
            });

        }
    }

    /**
     * Binds a ModuleInfo item: its name, the unread count badge, and either the normal or the
     * selected icon.
     */
    static class ModuleItemHolder extends RecyclerView.ViewHolder {

        @BindView(viewId = R.id.img_game_sdk_module_item)
        ImageView icon;

        @BindView(viewId = R.id.tv_module_item)
        TextView name;

        @BindView(viewId = R.id.count)
        TextView count;

        public ModuleItemHolder(ViewGroup parent) {
            super(LayoutInflater.from(SdkInitializer.getPluginContext())
                    .inflate(R.layout.module_item, parent, false));
            ViewUtil.inject(this, itemView);
        }


        public void bind(final int position, final SectionItem item, final ModuleListAdapter adapter) {
            final ModuleInfo data = (ModuleInfo) item.getData();
            name.setText(data.getName());
            int unreadCount = data.getCount();
            // The badge shows only when the count is nonzero and FloatReminderManager reports the
            // module as unread. Otherwise it is set GONE explicitly, because recycled holders keep
            // the visibility from their last bind.
            if (unreadCount != 0 && FloatReminderManager.getInstance().hasUnreadModule(data)) {
                count.setVisibility(View.VISIBLE);
                count.setText(FloatReminderManager.formatCount(unreadCount));
            } else {
                count.setVisibility(View.GONE);
            }
            // The normal icon is the default. The selected icon is used only when a provider is
            // set, this module has a non-empty selected icon, and the provider's selected item
            // holds a ModuleInfo with an equal code; TextUtils.equals treats two null codes as
            // equal.
            String url = data.getIcon();
            if (adapter.getItemProvider()!=null&&!TextUtils.isEmpty(data.getSelectedIcon())){
                SectionItem selectedSection = adapter.getItemProvider().getSelectedItem();
                if (selectedSection!=null){
                    Object sectionData = selectedSection.getData();
                    if (sectionData!=null&&sectionData instanceof ModuleInfo){
                        ModuleInfo selectedItem = (ModuleInfo) sectionData;
                        if (TextUtils.equals(selectedItem.getCode(),data.getCode())){
                            url = data.getSelectedIcon();
                        }
                    }
                }
            }
            ImageLoader.load(url, icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> logMap = new HashMap<>();
                    logMap.put("name", data.getName());
                    logMap.put("layout", "1");
                    // A "tabClick" event carrying the module name and layout "1" is tracked before
                    // the click is forwarded.
                    HubbleTracker.getInstance().trackEvent3("tabClick", HubbleTracker.toMap(new Pair<String, String>("name", data.getName()),new Pair<String, String>("layout", "1")));
                    if (adapter.getListener() != null) {
                        adapter.getListener().onItemClick(position, item);
                    }
                }
            });
        }
    }

    /**
     * Queried on every module-row bind, so a change of selection only shows up after the rows are
     * bound again.
     */
    public interface ItemProvider{
        SectionItem getSelectedItem();
    }

}
