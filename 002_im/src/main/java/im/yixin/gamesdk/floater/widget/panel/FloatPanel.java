package im.yixin.gamesdk.floater.widget.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.state.Selectable;
import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.util.ListUtil;
import im.yixin.common.web.EmptyWebViewCallback;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.floater.FloaterDataManager;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.model.ModuleInfo;
import im.yixin.gamesdk.floater.model.UserInfo;
import im.yixin.gamesdk.floater.tag.Tag;
import im.yixin.gamesdk.floater.tag.TagManager;
import im.yixin.gamesdk.floater.widget.account.AccountController;
import im.yixin.gamesdk.floater.widget.message.MessageListController;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮窗容器
 */
public class FloatPanel extends KeyedContainerSection implements View.OnClickListener, Selectable {

    /**
     * Item 0 of the menu is always the user entry and later items are modules, so the type follows
     * from the position clicked.
     */
    private static final int TYPE_USER = 1;
    private static final int TYPE_MODULE = 2;
    private static final int TYPE_MESSAGE = 3;

    @ViewId(R2.id.content_view)
    private FrameLayout contentLayout;
    @ViewId(value = R2.id.modules)
    private RecyclerView moduleList;
    @ViewId(value = R2.id.back)
    private ImageView backButton;
    @ViewId(value = R2.id.close)
    private ImageView closeButton;
    @ViewId(value = R2.id.title)
    private TextView titleView;
    @ViewId(R2.id.message)
    private ImageView messageButton;
    @ViewId(R2.id.red_reminder_unread_message)
    private TextView unreadBadge;

    /**
     * 菜单列表项
     */
    private List<SectionItem> items;

    /**
     * 菜单适配器
     */
    private ModuleAdapter adapter;


    private View firstChild;

    /**
     * 嵌入页面H5回调
     */
    private EmptyWebViewCallback webCallback;

    private FloatPanelController controller;
    private FloaterDataManager floatService;

    public FloatPanel(FloatPanelController controller) {
        super(null, null);
        this.controller = controller;
        floatService = controller.getDataManager();
    }

    private void initViews() {
        firstChild = ((FloatPanelFrame) getView()).getChildAt(0);
        ((FloatPanelFrame) getView()).setOnClickListener(this);

        items = new ArrayList<>();
        adapter = new ModuleAdapter(items);
        // Highlights the item behind the selected key. Keys whose data is not a SectionItem, such
        // as the message list, highlight nothing.
        adapter.setSelector(new ModuleAdapter.ItemSource() {
            @Override
            public SectionItem getItem() {
                SectionKey key = getSelectedKey();
                if (key == null) {
                    return null;
                }
                Object data = key.getPayload();
                return data instanceof SectionItem ? (SectionItem) data : null;
            }
        });
        adapter.setListener(new ModuleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                SectionItem sectionItem = (SectionItem) item;
                SectionKey sectionKey;
                // bindData always puts the user item first, so position 0 opens the account page.
                if (position == 0) {
                    sectionKey = obtainKey(TYPE_USER, sectionItem);
                } else {
                    ModuleInfo module = (ModuleInfo) sectionItem.getData();
                    UrlDispatcher urlDispatcher = UrlDispatcher.getInstance();
                    String url = module.getUrl();
                    // Full-screen URLs leave the panel. The current selection stays as it is.
                    if (urlDispatcher.isFullScreen(url)) {
                        urlDispatcher.dispatch(getContext2(), url);
                        return;
                    } else {
                        // The module code is passed along with the type for module keys.
                        sectionKey = obtainKey(TYPE_MODULE, module.getCode(), sectionItem);
                    }
                }
                selectKey(sectionKey);
            }
        });
        moduleList.setLayoutManager(new LinearLayoutManager(((FloatPanelFrame) getView()).getContext()));
        moduleList.setAdapter(adapter);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);

        // Lets embedded pages set the panel title.
        webCallback = new EmptyWebViewCallback() {
            @Override
            public void setTitle(String title) {
                FloatPanel.this.setTitle(title);
            }
        };

    }

    /**
     * 打开默认页面
     */
    private void openDefaultPage() {
        // Nothing has been bound yet, so there is no page to open.
        if (ListUtil.isEmpty(items)) {
            return;
        }

        SectionKey key = getSelectedKey();
        if (key == null) {
            selectDefault();
        } else if (key.getType() == TYPE_USER) {
            key.setPayload(items.get(0));
            getCurrentSection().onResume();
        }
    }

    /**
     * 打开消息列表
     */
    private void openMessages() {
        floatService.loadFloatMessages(new YXGameCallbackListener<List<FloatMessage>>() {
            @Override
            public void callback(int statusCode, List<FloatMessage> data) {
                // On a failed load nothing opens and the unread state is left alone.
                if (statusCode != 0) {
                    return;
                }

                SectionKey sectionKey = obtainKey(TYPE_MESSAGE, data);
                selectKey(sectionKey);
                // Messages are marked read before the badge is updated, so the badge hides.
                TagManager.getInstance().markMessagesRead();
                updateUnreadBadge();
            }
        });
    }

    /**
     * 绑定数据
     *
     * @param user
     * @param modules
     */
    private void bindData(UserInfo user, List<ModuleInfo> modules) {
        // Rebuilds the list on every load. The user item goes first, then modules in the order
        // given. A null or empty module list leaves only the user item.
        items.clear();

        items.add(new SectionItem(user));
        if (!ListUtil.isEmpty(modules)) {
            for (ModuleInfo module : modules) {
                items.add(new SectionItem(module));
            }
        }

        adapter.notifyDataSetChanged();

        openDefaultPage();
    }

    @Override
    protected View createView(ViewGroup root) {
        return createFrame(root);
    }

    @Override
    protected BaseSection createSection(SectionKey key) {
        switch (key.getType()) {
            case TYPE_USER:
                return new AccountController(key, this);
            case TYPE_MODULE:
                return new ModuleWebSection(key, this, webCallback);
            case TYPE_MESSAGE:
                return new MessageListController(key, this, webCallback);
            default:
                // Unknown key types get no section.
                return null;
        }
    }

    @Override
    public void onStateChanged(boolean backVisible, boolean closeVisible) {
        backButton.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
    }

    public boolean onBackPressed() {
        // Open sections handle back first. Otherwise the panel closes, so back is always consumed.
        if (super.isSelected()) {
            return true;
        }

        closeWithAnimation();
        return true;
    }

    /**
     * 创建浮窗容器视图
     */
    protected FloatPanelFrame createFrame(ViewGroup root) {
        return new FloatPanelFrame(FloatPanel.this);
    }

    @Override
    protected void onKeySelected(SectionKey key) {
        // A module key's data is the SectionItem that wraps the ModuleInfo.
        if (key.getType() == TYPE_MODULE) {
            SectionItem item = (SectionItem) key.getPayload();
            ModuleInfo module = (ModuleInfo) item.getData();
            if (module != null) {
                TagManager.getInstance().updateModule(module);
            }
        }
        // Redraws the list so the selector highlights the new key.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // Needs the injected views, so it runs only after super.injectViews().
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Modules are loaded only after the user info succeeds. bindData runs whatever status the
        // module load returns.
        floatService.loadUserInfo(new YXGameCallbackListener<UserInfo>() {
            @Override
            public void callback(int statusCode, final UserInfo userInfo) {
                if (statusCode != 0) {
                    return;
                }

                floatService.loadModules(
                        new YXGameCallbackListener<List<ModuleInfo>>() {
                            @Override
                            public void callback(int statusCode, List<ModuleInfo> data) {
                                bindData(userInfo, data);
                            }
                        }
                );

                // Runs in parallel with the module load, once the user info has loaded.
                refreshMessages();
            }
        });
    }

    @Override
    protected ViewGroup getContainer() {
        return contentLayout;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == getView()) {
            closeWithAnimation();
        } else if (v == messageButton) {
            openMessages();
        } else if (v == closeButton) {
            cancel();
        }
    }

    @Override
    protected SectionKey getDefaultKey() {
        if (ListUtil.isEmpty(items)) {
            return null;
        }

        // 列表项总数
        int count = items.size();

        // 是否有模块项
        final boolean hasModule = count > 1;

        // 获取要显示的项
        int index = hasModule ? 1 : 0;
        SectionItem sectionItem = items.get(index);
        Object data = sectionItem.getData();

        // 创建Section
        if (!hasModule) {
            return obtainKey(TYPE_USER, sectionItem);
        }

        ModuleInfo module = (ModuleInfo) data;
        return obtainKey(TYPE_MODULE, module.getCode(), sectionItem);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public FloatPanelController getController() {
        return this.controller;
    }

    public void closeWithAnimation() {
        HubbleTracker.getInstance().trackEvent("closeClick");
        ((FloatPanelFrame) getView()).dismissWithAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                controller.hidePanel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                controller.hidePanel();
            }
        });
    }

    public EmptyWebViewCallback getWebCallback() {
        return webCallback;
    }

    public void refreshMessages() {
        floatService.loadFloatMessages(new YXGameCallbackListener<List<FloatMessage>>() {
            @Override
            public void callback(int statusCode, List<FloatMessage> data) {
                if (statusCode != 0) {
                    return;
                }
                // The message button appears only after a successful load. A failure leaves its
                // visibility unchanged.
                messageButton.setVisibility(View.VISIBLE);
                updateUnreadBadge();
            }
        });
    }

    public void updateUnreadBadge() {
        Tag tag = TagManager.getInstance().getTag("messages_tag");
        if (tag.hasUnread()) {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setText(TagManager.formatBadgeCount(tag.getCount()));
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    public void showHideConfirmDialog() {
        final Activity activity = PluginHost.getTopActivity();
        // Without a live top activity no dialog is shown.
        if (!PluginHost.isActivityAlive(activity)) {
            return;
        }

        AlertDialog.Builder builder = DialogFactory.createAlertDialog(activity);
        builder.setMessage("关闭悬浮窗后此次游戏进程将不再显示，确认关闭吗？");
        builder.setNegativeButton("再用用看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("狠心关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Confirming hides the bubble as well as closing the panel.
                controller.getFloaterManager().getBubbleWidget().neverShowAgain();
                closeWithAnimation();

                StatsReporter.recordEventAndMaybeUpload("game_SDK_SettingClicks_Turnoff", false);
                HubbleTracker.getInstance().trackEvent("hideBubbleConfirm");
            }
        });
        builder.show();
    }

    public void logoutGame() {
        closeWithAnimation();
        // Logout runs 1000 ms after the close animation starts, the same length as the blinds
        // animation.
        controller.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YXGameApiFactory.get().logout();
            }
        }, 1000);
    }

}
