/*
 * Loads and caches the data shown by the float window: modules, float messages, dialog messages,
 * invite info and user info. Each loader builds a form or API request with a parser and a result
 * key, then submits it through GameTaskManager. The module and float-message lists stay in fields
 * between calls, so later loads can hand the cached list and a 10-minute expiry to the task
 * manager. The instance registers itself as an account listener. Logout and account changes cancel
 * pending work and clear the cached lists, so data from one account is not shown to the next.
 */
package im.yixin.gamesdk.floater;

import android.text.TextUtils;

import im.yixin.common.image.ImageLoader;
import im.yixin.common.util.ListUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.floater.manager.FloatReminderManager;
import im.yixin.gamesdk.floater.model.DialogMessage;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.model.InviteInfo;
import im.yixin.gamesdk.floater.model.ModuleInfo;
import im.yixin.gamesdk.floater.model.UserInfo;
import im.yixin.gamesdk.network.ApiUrls;
import im.yixin.gamesdk.network.GameTaskManager;
import im.yixin.gamesdk.f.parser.ResultParsers;
import im.yixin.gamesdk.f.request.ApiRequestTask;
import im.yixin.gamesdk.f.request.FormRequestTask;
import im.yixin.gamesdk.storage.SdkDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 持有悬浮窗所需的数据
 * 加载数据并维护缓存
 */
public class FloatDataManager implements AccountStateListener {

    /**
     * Holds only modules that have a react type URL; it is reset to null at the start of every
     * module response.
     */
    private List<ModuleInfo> moduleList;
    private List<FloatMessage> floatMessages;
    private List<DialogMessage> dialogMessages;
    /**
     * Read times loaded from the database when the instance is built; clearCaches empties it but
     * nothing here refills it.
     */
    private Map<String, Long> messageReadCache;
    /**
     * 1000 * 60 * 10 = 600000 ms, which is 10 minutes; the message expiry below has the same
     * value.
     */
    private static final int MODULE_CACHE_EXPIRE_MS = 1000 * 60 * 10;
    private static final int MESSAGE_CACHE_EXPIRE_MS = 1000 * 60 * 10;


    /**
     * Registers with the account manager so that logout and account changes reach onLogout and
     * onAccountChange.
     */
    public FloatDataManager() {
        initReadCache();
        LoginManager.getInstance().getAccountManager().registerListener(this);
    }

    private void initReadCache() {
        messageReadCache = new HashMap<String, Long>();
        SdkDatabase.getInstance().loadFriendNotifyTimes(messageReadCache);
    }

    /**
     * Returns null until loadDialogMessages has succeeded, and again after any failed load.
     */
    public List<DialogMessage> getDialogMessages() {
        return dialogMessages;
    }


    public void loadModuleList(final YXGameCallbackListener<List<ModuleInfo>> callbackListener) {
        FormRequestTask.FormBuilder<List<ModuleInfo>> builder = new FormRequestTask.FormBuilder<List<ModuleInfo>>();
        builder.setUrl(ApiUrls.ApiEndpoints.getModuleUrl());
        builder.setParser(ResultParsers.moduleInfoListParser());
        builder.setResultKey("moduleList");
        builder.setCallback(new YXGameCallbackListener<List<ModuleInfo>>() {
            @Override
            public void callback(int errorCode, List<ModuleInfo> data) {
                // Cleared first, so a failed request leaves no stale list; the caller then
                // receives null with the error code.
                moduleList = null;
                if (errorCode == 0) {
                    moduleList = new ArrayList<ModuleInfo>();
                    for (ModuleInfo info : data) {
                        //只保留配置了 reactTypeUrl 的模块
                        if (!TextUtils.isEmpty(info.getReactTypeUrl())) {
                            moduleList.add(info);
                            ImageLoader.prefetch(info.getIcon());
                            ImageLoader.prefetch(info.getSelectedIcon());
                        }
                    }
                }
                // The reminder manager gets the unfiltered server list, including modules without
                // a react type URL.
                FloatReminderManager.getInstance().updateModules(data);
                if (callbackListener != null) {
                    callbackListener.callback(errorCode, moduleList);
                }
            }
        });
        // The second argument is true while no module list is cached, and an empty list counts as
        // no cache; the current list and the 10-minute expiry go with it.
        GameTaskManager.submitTask(builder.buildRequest(), ListUtil.isEmpty(moduleList), MODULE_CACHE_EXPIRE_MS, moduleList, callbackListener);
    }

    /**
     * Sends the id wrapped as JSON in the form field "content", for example id "42" becomes
     * content={"messageId":"42"}. No callback is set, and a JSON error is only logged.
     */
    public void markMessageRead(String messageId) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            JSONObject object = new JSONObject();
            object.put("messageId", messageId);
            params.put("content", object.toString());

            FormRequestTask.FormBuilder<Void> builder = new FormRequestTask.FormBuilder<Void>();
            builder.setUrl(ApiUrls.ApiEndpoints.getMsgClickUrl());
            builder.setParams(params);
            GameTaskManager.submitRequest(builder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认悬浮窗消息，请求成功时回调 listener
     */
    public void confirmFloatMessage(String messageId, final YXGameCallbackListener<Void> listener) {
        ApiRequestTask.Builder<Void> builder = new ApiRequestTask.Builder<Void>();
        builder.setUrl(ApiUrls.ApiEndpoints.getInviteCodeUrl(messageId));
        builder.setCallback(new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int errorCode, Void data) {
                if (errorCode == 0 && listener != null) {
                    listener.callback(errorCode, null);
                }
            }
        });
        GameTaskManager.submitRequest(builder);
    }

    /**
     * Dropping floatMessages makes the next loadFloatMessages pass true as its no-cache flag;
     * moduleList and dialogMessages are kept.
     */
    public void clearCaches() {
        if (messageReadCache != null) {
            messageReadCache.clear();
        }
        if (floatMessages != null) {
            floatMessages = null;
        }
    }

    /**
     * The caller's callback is set directly, so it receives every result, failures included, and
     * nothing is cached.
     */
    public void fetchFloatWindowMessage(final YXGameCallbackListener<FloatMessage> callback) {
        ApiRequestTask.Builder<FloatMessage> builder = new ApiRequestTask.Builder<FloatMessage>();
        builder.setUrl(ApiUrls.ApiEndpoints.getFloatWindowMessageInfoUrl())
                .setResultKey("floatWindowMessageResp")
                .setParser(ResultParsers.floatMessageParser())
                .setCallback(callback);
        GameTaskManager.submitRequest(builder);
    }


    /**
     * The invite request is built first but only submitted once the confirmation succeeds. Either
     * step failing, or a null InviteInfo, means callbackListener is never called.
     */
    public void fetchInviteInfo(final String messageId, final YXGameCallbackListener<InviteInfo> callbackListener) {
        final ApiRequestTask.Builder<InviteInfo> builder = new ApiRequestTask.Builder<InviteInfo>();

        builder.setUrl(ApiUrls.ApiEndpoints.getInviteCodeInfoUrl())
                .setParser(ResultParsers.inviteInfoParser())
                .setResultKey("result")
                .setCallback(new YXGameCallbackListener<InviteInfo>() {
                    @Override
                    public void callback(int errorCode, InviteInfo data) {
                        if (errorCode == 0 && data != null && callbackListener != null) {
                            callbackListener.callback(errorCode, data);
                        }
                    }
                });

        //先请求confirmFloatMessage，再请求邀请码接口
        confirmFloatMessage(messageId, new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int errorCode, Void data) {
                if (errorCode == 0) {
                    GameTaskManager.submitRequest(builder);
                }
            }
        });
    }

    public void loadFloatMessages(final YXGameCallbackListener<List<FloatMessage>> callbackListener) {
        FormRequestTask.FormBuilder<List<FloatMessage>> builder = new FormRequestTask.FormBuilder<List<FloatMessage>>();
        builder.setUrl(ApiUrls.ApiEndpoints.getFloatWindowMessageListUrl());
        builder.setParser(ResultParsers.floatMessageListParser());
        builder.setResultKey("floatWindowMessageList");
        builder.setCallback(new YXGameCallbackListener<List<FloatMessage>>() {
            @Override
            public void callback(int errorCode, List<FloatMessage> data) {
                // Reset before the result is applied, so after a failure the cache is null and the
                // next call counts as having no cache.
                floatMessages = null;
                if (errorCode == 0) {
                    floatMessages = data;
                }

                if (!ListUtil.isEmpty(floatMessages)) {
                    //更新已读信息
                    List<String> readMessageIds = SdkDatabase.getInstance().loadFloatMessageIds();
                    for (FloatMessage floatMessage : floatMessages) {
                        if (readMessageIds != null && readMessageIds.size() > 0
                                && readMessageIds.contains(floatMessage.getMessageId())) {
                            floatMessage.setRead(true);
                        }
                    }
                }
                // The reminder manager is updated on failure too, then with null.
                FloatReminderManager.getInstance().updateMessages(floatMessages);
                if (callbackListener != null) {
                    callbackListener.callback(errorCode, floatMessages);
                }
            }
        });
        // Unlike modules, only null counts as no cache here, so an empty but successful list is
        // still handed over as cached.
        GameTaskManager.submitTask(builder.buildRequest(), floatMessages == null, MESSAGE_CACHE_EXPIRE_MS, floatMessages, callbackListener);
    }

    public void loadDialogMessages(final YXGameCallbackListener<List<DialogMessage>> callbackListener) {
        ApiRequestTask.Builder<List<DialogMessage>> builder = new ApiRequestTask.Builder<List<DialogMessage>>()
                .setUrl(ApiUrls.ApiEndpoints.getDialogMessageListUrl())
                .setParser(ResultParsers.dialogMessageListParser())
                .setCallback(new YXGameCallbackListener<List<DialogMessage>>() {
                    @Override
                    public void callback(int errorCode, List<DialogMessage> data) {
                        dialogMessages = null;
                        if (errorCode == 0) {
                            dialogMessages = data;
                        }

                        if (!ListUtil.isEmpty(dialogMessages)) {
                            for (DialogMessage dialogMessage : dialogMessages) {
                                // Only dialog messages of type 4 have their image prefetched, so
                                // it is ready when the dialog shows.
                                if (dialogMessage.getType() == 4) {
                                    ImageLoader.prefetch(dialogMessage.getImageUrl());
                                }
                            }
                        }

                        if (callbackListener != null) {
                            callbackListener.callback(errorCode, dialogMessages);
                        }
                    }
                });
        GameTaskManager.submitRequest(builder);
    }


    /**
     * Passes the result straight through; user info is not cached in this class.
     */
    public void loadUserInfo(final YXGameCallbackListener<UserInfo> callbackListener) {
        ApiRequestTask.Builder<UserInfo> builder = new ApiRequestTask.Builder<UserInfo>()
                .setUrl(ApiUrls.ApiEndpoints.getMyUserInfoUrl())
                .setParser(UserInfo.parser())
                .setCallback(new YXGameCallbackListener<UserInfo>() {
                    @Override
                    public void callback(int errorCode, UserInfo data) {
                        if (callbackListener != null) {
                            callbackListener.callback(errorCode, data);
                        }
                    }
                });
        GameTaskManager.submitRequest(builder);
    }

    @Override
    public void onLogout() {
        // Pending tasks are cancelled before the caches are cleared, so a response arriving late
        // cannot refill them for the logged-out account.
        GameTaskManager.cancelAll();
        FloatReminderManager.getInstance().release();
        clearCaches();
    }

    @Override
    public void onAccountChange() {
        clearCaches();
    }
}
