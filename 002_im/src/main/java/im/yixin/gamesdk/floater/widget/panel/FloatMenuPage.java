/*
 * Builds the menu panel's content: a header with back, close and message buttons, a title and an
 * unread badge, a module list, and a container for the current section. Item 0 of items is always
 * the account entry built from user info, and every later item is a module; clicking an item turns
 * it into a SectionKey, and createSection maps the key's type to an account, module-web or message
 * section placed in contentView. onShow loads user info, then the module list and message status,
 * and then rebuilds the list and picks a default section. injectViews must run before the other
 * methods, because initViews creates items, the adapter and the listeners. Closing plays the
 * window's hide animation and then calls controller.hideFloat.
 */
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

import im.yixin.common.dialog.AlertDialogFactory;
import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.event.KeyEventListener;
import im.yixin.common.util.ListUtil;
import im.yixin.common.web.TitleCallback;
import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.floater.FloatDataManager;
import im.yixin.gamesdk.floater.manager.FloatReminderManager;
import im.yixin.gamesdk.floater.manager.ReminderTag;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.model.ModuleInfo;
import im.yixin.gamesdk.floater.model.UserInfo;
import im.yixin.gamesdk.floater.widget.account.AccountPresenter;
import im.yixin.gamesdk.floater.widget.message.MessagePresenter;
import im.yixin.gamesdk.tracking.HubbleTracker;
import im.yixin.gamesdk.tracking.StatsReporter;

import java.util.ArrayList;
import java.util.List;

public class FloatMenuPage extends SwitchableSection implements View.OnClickListener, KeyEventListener {
    /**
     * Key types read by createSection, getDefaultKey, selectDefaultModule and onSectionChanged.
     */
    private static final int TYPE_ACCOUNT = 1;
    private static final int TYPE_MODULE = 2;
    private static final int TYPE_MESSAGE = 3;

    @BindView(viewId = R.id.content_view)
    private FrameLayout contentView;
    @BindView(viewId = R.id.back)
    private ImageView backButton;
    @BindView(viewId = R.id.close)
    private ImageView closeButton;

    @BindView(viewId = R.id.message)
    private ImageView messageButton;
    @BindView(viewId = R.id.red_reminder_unread_message)
    private TextView reminderView;

    @BindView(viewId = android.support.v4.R.id.title)
    private TextView titleView;
    @BindView(viewId = R.id.modules)
    private RecyclerView moduleList;

    /**
     * Shared with the adapter and rebuilt in place by populateModules, so the adapter only needs
     * notifyDataSetChanged.
     */
    private List<SectionItem> items;
    private ModuleListAdapter adapter;
    private FloatController controller;

    private TitleCallback titleCallback;
    private FloatDataManager dataSource;

    private View childView;

    public FloatMenuPage(FloatController controller) {
        super(null, null);
        this.controller = controller;
        // All user, module and message loads go through this data manager, which is taken from the
        // controller.
        this.dataSource = controller.getDataManager();
    }

    private void initViews() {
        childView = ((FloatMenuWindow) getView()).getChildAt(0);
        ((FloatMenuWindow) getView()).setOnClickListener(this);
        items = new ArrayList<>();
        adapter = new ModuleListAdapter(items);
        adapter.setItemProvider(new ModuleListAdapter.ItemProvider() {
            @Override
            public SectionItem getSelectedItem() {
                SectionKey key = getCurrentKey();
                return key == null ? null : (key.getPayload() instanceof SectionItem ? (SectionItem) key.getPayload() : null);
            }
        });

        adapter.setListener(new ModuleListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                SectionKey key;
                SectionItem sectionItem = (SectionItem) item;
                // Position 0 is the account entry, because populateModules always inserts the user
                // info first.
                if (position == 0) {
                    key = obtainKey(TYPE_ACCOUNT, sectionItem);
                } else {
                    // Every position after 0 holds a ModuleInfo, so this cast relies on
                    // populateModules' ordering.
                    ModuleInfo info = (ModuleInfo) sectionItem.getData();
                    // modules with a routable url are opened by the router instead of a web section
                    UrlDispatcher router = UrlDispatcher.getInstance();
                    String schema = info.getUrl();
                    if (router.isFullScreen(schema)) {
                        router.dispatch(getHostContext(), schema);
                        return;
                    }
                    // Module keys carry the module code as well as the item, unlike account keys.
                    key = obtainKey(TYPE_MODULE, info.getCode(), sectionItem);
                }
                setCurrentKey(key);
            }
        });

        moduleList.setLayoutManager(new LinearLayoutManager(((FloatMenuWindow) getView()).getContext()));
        moduleList.setAdapter(adapter);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);

        // Lets the module web and message sections write their titles into this page's header.
        titleCallback = new TitleCallback() {
            @Override
            public void setTitle(String title) {
                FloatMenuPage.this.setTitle(title);
            }
        };
    }

    private void selectDefaultModule() {
        // Before the first module load items is empty, and nothing is selected.
        if (!ListUtil.isEmpty(items)) {
            SectionKey currentKey = getCurrentKey();
            if (currentKey == null) {
                // No section is open yet, so the base class is asked to ensure a current key.
                ensureCurrentKey();
            } else {
                // An open account section is given the freshly built account item and re-shown, so
                // it shows the new user info; an open module section is left as it is.
                if (currentKey.getType() == TYPE_ACCOUNT) {
                    currentKey.setPayload(items.get(0));
                    getCurrentSection().onShow();
                }
            }
        }
    }

    private void loadMessages() {
        dataSource.loadFloatMessages(new YXGameCallbackListener<List<FloatMessage>>() {
            @Override
            public void callback(int code, List<FloatMessage> object) {
                onResult(code, object);
            }

            public void onResult(int result, List<FloatMessage> data) {
                // A non-zero result is a failure: no section opens and the badge is unchanged.
                if (result != 0) {
                    return;
                }

                // Opens the message section with the loaded list, reports the messages tag to the
                // reminder manager, then redraws the badge.
                SectionKey key = obtainKey(TYPE_MESSAGE, data);
                setCurrentKey(key);
                FloatReminderManager.getInstance().reportMessagesTag();
                refreshRedReminder();
            }
        });
    }

    private void populateModules(UserInfo userInfo, List<ModuleInfo> moduleList) {
        // Rebuilds from scratch; a null or empty module list leaves only the account entry, so
        // items never ends with fewer than one element, e.g. three modules give four items with
        // modules at indexes 1 to 3.
        items.clear();
        items.add(new SectionItem(userInfo));

        if (!ListUtil.isEmpty(moduleList)) {
            for (ModuleInfo ele : moduleList) {
                items.add(new SectionItem(ele));
            }
        }
        adapter.notifyDataSetChanged();
        selectDefaultModule();
    }

    @Override
    protected View createView(ViewGroup parent) {
        return newFloatView(parent);
    }

    @Override
    protected BaseSection createSection(SectionKey key) {
        BaseSection page = null;
        // A type other than the three constants leaves page null.
        switch (key.getType()) {
            case TYPE_ACCOUNT:
                page = new AccountPresenter(key, this);
                break;

            case TYPE_MODULE:
                page = new ModuleWebSection(key, this, titleCallback);
                break;

            case TYPE_MESSAGE:
                page = new MessagePresenter(key, this, titleCallback);
                break;
        }
        return page;
    }

    @Override
    protected ViewGroup getContainer() {
        return contentView;
    }

    @Override
    public void onStateChanged(boolean enableBackIcon, boolean enableCloseIcon) {
        backButton.setVisibility(enableBackIcon ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(enableCloseIcon ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onBackPressed() {
        // The base class handles back first, for example inside the current section; if it
        // declines, the whole panel closes. Returning true in both cases means back never falls
        // through to the game.
        if (!super.onBackPressed()) {
            closeWithAnimation();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == getView()) {
            closeWithAnimation();
        } else if (v == messageButton) {
            loadMessages();
        } else if (v == closeButton) {
            onCloseClick();
        }
    }

    // the first module is shown by default; the account item only when there are no modules
    @Override
    protected SectionKey getDefaultKey() {
        // Example: items [user, A, B] gives position 1 and a module key with A's code; items
        // [user] gives an account key on item 0.
        if (ListUtil.isEmpty(items)) { return null; }

        boolean hasModule = items.size() > 1;
        int position = hasModule ? 1 : 0;
        int type = hasModule ? TYPE_MODULE : TYPE_ACCOUNT;
        SectionItem item = items.get(position);
        ModuleInfo moduleInfo = hasModule ? (ModuleInfo) (item.getData()) : null;
        return hasModule ? obtainKey(type, moduleInfo.getCode(), item) : obtainKey(type, item);
    }

    @Override
    protected void onSectionChanged(SectionKey key) {
        // Only module keys carry ModuleInfo, which is passed to the reminder manager; the adapter
        // refresh then redraws the selection through the item provider.
        if (key.getType() == TYPE_MODULE) {
            ModuleInfo info = (ModuleInfo) (((SectionItem) (key.getPayload())).getData());
            if (info != null) {
                FloatReminderManager.getInstance().updateModule(info);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    protected FloatMenuWindow newFloatView(ViewGroup parent) {
        return new FloatMenuWindow(this);
    }

    @Override
    public void injectViews() {
        // Base injection runs first because initViews uses the @BindView fields.
        super.injectViews();
        initViews();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The chain stops if loading the user info fails; otherwise the module list and the
        // message status load separately.
        dataSource.loadUserInfo(new YXGameCallbackListener<UserInfo>() {
            @Override
            public void callback(int errCode, UserInfo object) {
                onResult(errCode, object);
            }

            // userInfo is final so the nested module callback can pass it to populateModules.
            public void onResult(int errCode, final UserInfo userInfo) {
                if (errCode != 0) {
                    return;
                }
                dataSource.loadModuleList(new YXGameCallbackListener<List<ModuleInfo>>() {
                    @Override
                    public void callback(int errCode, List<ModuleInfo> object) {
                        onResult(errCode, object);
                    }

                    public void onResult(int errCode, List<ModuleInfo> data) {
                        // Called for any module result code; a null list still yields the
                        // account-only list.
                        populateModules(userInfo, data);
                    }
                });
                loadMessageStatus();
            }
        });
    }

    public FloatController getController() {
        return controller;
    }

    public void closeWithAnimation() {
        HubbleTracker.getInstance().trackEvent("closeClick");
        FloatMenuWindow window = (FloatMenuWindow) getView();
        window.hideWithAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // hideFloat is called on both end and cancel, so the controller hides the floater
                // even if the animation is interrupted.
                controller.hideFloat();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                controller.hideFloat();
            }
        });
    }

    public TitleCallback getTitleCallback() {
        return titleCallback;
    }

    public void loadMessageStatus() {
        dataSource.loadFloatMessages(new YXGameCallbackListener<List<FloatMessage>>() {
            @Override
            public void callback(int code, List<FloatMessage> object) {
                onResult(code, object);
            }

            public void onResult(int result, List<FloatMessage> data) {
                if (result != 0) {
                    return;
                }
                // The message button is made visible only after a successful load; on failure its
                // visibility is left unchanged.
                messageButton.setVisibility(View.VISIBLE);
                refreshRedReminder();
            }
        });
    }


    public void refreshRedReminder() {
        ReminderTag tag = FloatReminderManager.getInstance().getTag("messages_tag");
        // The badge shows the formatted unread count of the messages tag, or is removed entirely
        // when there is nothing unread.
        if (tag.hasUnread()) {
            reminderView.setVisibility(View.VISIBLE);
            reminderView.setText(FloatReminderManager.formatCount(tag.getCount()));
        } else {
            reminderView.setVisibility(View.GONE);
        }
    }

    public void showCloseConfirm() {
        final Activity activity = SdkInitializer.getTopActivity();
        // The dialog needs a live top activity; without one the request is dropped silently.
        if (!SdkInitializer.isActivityAlive(activity)) { return; }
        AlertDialog.Builder builder =  AlertDialogFactory.create(activity);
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

                // The positive button disables the floater through the host's floater manager
                // before the panel animates closed, then reports the stats event.
                controller.getHost().getFloaterManager().disableFloater();

                closeWithAnimation();
                StatsReporter.report("game_SDK_SettingClicks_Turnoff", false);
                HubbleTracker.getInstance().trackEvent("hideBubbleConfirm");
            }
        });
        builder.show();
    }

    public void logoutGame() {
        closeWithAnimation();
        // Logout is posted 1000 ms after the close animation starts, on the controller's handler.
        controller.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YXGameApiFactory.get().logout();
            }
        }, 1000);
    }
}
