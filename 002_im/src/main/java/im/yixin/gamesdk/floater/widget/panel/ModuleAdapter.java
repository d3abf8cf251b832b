/*
 * RecyclerView adapter for the panel's entry list: position 0 is always rendered as the user card
 * and every later position as a module tile. Each holder inflates its layout from the plugin
 * context and binds its fields by ViewId injection. Module tiles show an unread badge, and they
 * swap to a selected icon when the ItemSource's current item holds the same module code. Both
 * holder types forward clicks to the shared ItemClickListener; module tiles send a tracking event
 * first.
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

import im.yixin.common.image.ImageLoader2;
import im.yixin.common.util.ListUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.floater.model.ModuleInfo;
import im.yixin.gamesdk.floater.model.UserInfo;
import im.yixin.gamesdk.floater.tag.TagManager;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;

import java.util.HashMap;
import java.util.List;

/**
 * 应用 Adapter
 */
public class ModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference. The item at index 0 must carry a UserInfo and every other item a
     * ModuleInfo, since the holders cast getData without checks.
     */
    private List<SectionItem> items;

    private static final int TYPE_USER       = 0;
    private static final int TYPE_MODULE     = 1;


    private ItemClickListener listener;
    /**
     * Supplies the currently selected item, used only to pick each module's selected icon.
     */
    private ItemSource selector;

    public ModuleAdapter(List<SectionItem> items) {
        this.items = items;
    }

    public ItemClickListener getListener() {
        return listener;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelector(ItemSource selector) {
        this.selector = selector;
    }

    public ItemSource getSelector() {
        return selector;
    }

    static class ModuleViewHolder extends RecyclerView.ViewHolder {

        @ViewId(id = R2.id.img_game_sdk_module_item)
        ImageView iconView;

        @ViewId(id = R2.id.tv_module_item)
        TextView nameView;

        @ViewId(id = R2.id.count)
        TextView countView;

        public ModuleViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(PluginHost.getPluginContext()).inflate(R.layout.module_item, parent, false));
            ViewUtil.injectViews(this, itemView);
        }

        /**
         * The position captured here is the one at bind time, and it is what the click listener
         * reports.
         */
        public void bind(final int position, final SectionItem item, final ModuleAdapter adapter) {
            final ModuleInfo info = (ModuleInfo) item.getData();

            nameView.setText(info.getName());

            int count = info.getCount();

            // A badge needs both a nonzero count and an unread mark from TagManager; if either is
            // missing, the badge is hidden.
            if (count != 0 && TagManager.getInstance().hasModuleUnread(info)) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(TagManager.formatBadgeCount(count));
            } else {
                countView.setVisibility(View.GONE);
            }
            // 图标可能因为选中状态不同，有所不同
            String icon = info.getIcon();

            // 若当前模块被选中，则使用另一个图标
            if (adapter.getSelector() != null && !TextUtils.isEmpty(info.getSelectedIcon())) {
                // Only reached when a selector exists and the module defines a selected icon.
                // Modules are matched by code, not by item identity, so a tile shows its selected
                // icon when the selected item wraps a ModuleInfo with an equal code.
                SectionItem selected = adapter.getSelector().getItem();

                if (selected != null) {

                    Object obj = selected.getData();

                    if (obj != null && (obj instanceof ModuleInfo)) {
                        ModuleInfo selectedModuleInfo = (ModuleInfo) obj;

                        if (TextUtils.equals(selectedModuleInfo.getCode(), info.getCode())) {
                            icon = info.getSelectedIcon();
                        }
                    }
                }
            }
            ImageLoader2.load(icon, iconView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", info.getName());
                    map.put("layout", "1");
                    // Every module click logs a tabClick event with the module name and a fixed
                    // layout value of 1 before the listener is called.
                    HubbleTracker.getInstance().trackEventWithProperties("tabClick", HubbleTracker.toMap(
                            new Pair<String, String>("name", info.getName()),
                            new Pair<String, String>("layout", "1")
                            ));

                    if (adapter.getListener() != null) {
                        adapter.getListener().onItemClick(position, item);
                    }
                }
            });
        }

    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        @ViewId(id = R2.id.avatar)
        private ImageView avatarView;
        @ViewId(id = R2.id.vip_level)
        private ImageView vipView;

        public UserViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(PluginHost.getPluginContext()).inflate(R.layout.user_info_module_item, parent, false));
            ViewUtil.injectViews(this, itemView);
        }

        public void bind(final int position, final SectionItem item, final ModuleAdapter adapter) {

            UserInfo user = (UserInfo) item.getData();

            // 用户头像
            ImageLoader2.loadCircle(user.getUserIcon(), avatarView, R.drawable.yx_game_sdk_avatar_default);
            // 等级
            int rsId = ImageLoader2.getDrawableId("ic_vip_" + user.getUserGrade());
            // The VIP badge is found by a resource name built from the grade; for example, grade 3
            // looks up ic_vip_3. An id of 0 means no such drawable, so the badge is hidden.
            if (rsId == 0) {
                vipView.setVisibility(View.GONE);
            } else {
                vipView.setVisibility(View.VISIBLE);
                vipView.setImageResource(rsId);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter.getListener() != null) {
                        adapter.getListener().onItemClick(position, item);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return ListUtil.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on position, not on the item's data.
        if (position == 0) {
            return TYPE_USER;
        } else {
            return TYPE_MODULE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SectionItem item = items.get(position);
        int viewType = getItemViewType(position);

        // Holders are cast by the same position rule used in getItemViewType, which keeps them
        // matched to what onCreateViewHolder built.
        if (viewType == (TYPE_MODULE)) {
            ((ModuleViewHolder) holder).bind(position, item, this);
        } else if (viewType == (TYPE_USER)) {
            ((UserViewHolder) holder).bind(position, item, this);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_USER:
                return new UserViewHolder(parent);
            case TYPE_MODULE:
            // Unknown view types fall back to a module tile.
            default:
                return new ModuleViewHolder(parent);
        }
    }

    /**
     * Receives the adapter position and the SectionItem that was clicked.
     */
    public interface ItemClickListener {
        void onItemClick(int pos, Object item);
    }

    /**
     * Queried on each module bind; a null item leaves every tile with its normal icon.
     */
    public interface ItemSource {
        SectionItem getItem();
    }

}
