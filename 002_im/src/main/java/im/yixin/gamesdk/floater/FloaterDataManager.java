/*
 * Fetches and caches the data behind the floating ball: module tabs, list messages, popup dialogs,
 * invite details and user info. Each loader sets a URL, a parser and the JSON key holding the
 * payload on an HttpRequest2 builder, then hands the request to TaskRunner. The wrapped callbacks
 * store the result in a field, prefetch images and update TagManager before calling the caller's
 * listener. Module and message lists are passed to TaskRunner with a ten-minute timeout. Cached
 * data is emptied when the account changes or the user logs out.
 */
package im.yixin.gamesdk.floater;

import android.text.TextUtils;

import im.yixin.common.image.ImageLoader2;
import im.yixin.common.util.ListUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.cache.GameSdkDatabase;
import im.yixin.gamesdk.floater.model.DialogMessage;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.model.InviteInfo;
import im.yixin.gamesdk.floater.model.ModuleInfo;
import im.yixin.gamesdk.floater.model.UserInfo;
import im.yixin.gamesdk.floater.tag.TagManager;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.net.TaskRunner;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.gamesdk.request.HttpRequest2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮球各项数据获取管理
 */
public class FloaterDataManager implements AccountStateListener {
    /**
     * 600,000 ms, passed to TaskRunner.submit together with the cached module list.
     */
    private static final int moduleTimeoutMillis = 10 * 60 * 1000; // 10minute
    private static final int messageTimeoutMillis = 10 * 60 * 1000; // 10minute

    /**
     * This is the same list object handed to listeners, so when clearCache empties it in place,
     * any caller still holding it sees the change.
     */
    private List<FloatMessage> floatMessages;
    private List<ModuleInfo> modules;
    private List<DialogMessage> dialogMessages;
    /**
     * Per-key times loaded from the database at construction and emptied by clearCache.
     */
    private Map<String, Long> readStatus;

    public FloaterDataManager() {
        initReadStatus();
        // Registering lets onLogout and onAccountChange drop data cached for the previous account.
        AuthManager.getInstance().getAccountManager().registerStateListener(this);
    }

    private void initReadStatus() {
        readStatus = new HashMap<>();
        GameSdkDatabase.peekInstance().loadFriendNotifyTimes(readStatus);
    }

    public List<DialogMessage> getDialogMessages() {
        return dialogMessages;
    }

    /**
     * 装配模块列表数据
     */
    public void loadModules(final YXGameCallbackListener<List<ModuleInfo>> listener) {
        HttpRequest2.HttpRequestBuilder<List<ModuleInfo>> builder = new HttpRequest2.HttpRequestBuilder<>();
        builder.setUrl(SdkConfig.Urls.moduleUrl());
        builder.setParser(ResultParsers.moduleInfoListParser());
        builder.setDataKey("moduleList");
        builder.setListener(new YXGameCallbackListener<List<ModuleInfo>>() {
            @Override
            public void callback(int code, List<ModuleInfo> result) {
                // The field is reset first, so a failed request leaves modules null and the
                // listener receives null rather than the earlier list.
                modules = null;
                if (code == 0) {
                    modules = new ArrayList<>();
                    for (ModuleInfo element : result) {
                        // Only modules with a non-empty getReactTypeUrl() are kept, and their
                        // normal and selected icons are prefetched.
                        if (!TextUtils.isEmpty(element.getReactTypeUrl())) {
                            modules.add(element);
                            ImageLoader2.prefetch(element.getIcon());
                            ImageLoader2.prefetch(element.getSelectedIcon());
                        }
                    }
                }
                // TagManager receives the unfiltered server result, including entries dropped
                // above.
                TagManager.getInstance().updateModules(result);
                if (listener != null) {
                    listener.callback(code, modules);
                }
            }
        });

        // Besides the request, TaskRunner gets whether the cache is empty, the ten-minute timeout,
        // the current cached list and the caller's own listener.
        TaskRunner.submit(builder.build(), ListUtil.isEmpty(modules), moduleTimeoutMillis, modules, listener);
    }

    public void markMessageRead(String id) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            JSONObject params = new JSONObject();
            // The message id travels as a JSON string, e.g. {"messageId":"42"}, under the
            // "content" parameter. No listener is set, so the outcome is not reported.
            params.put("messageId", id);
            headerMap.put("content", params.toString());
            HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder<>();
            builder.setUrl(SdkConfig.Urls.msgClickUrl());
            builder.setParams(headerMap);
            TaskRunner.submitBuilder(builder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestFloatAction(String id, final YXGameCallbackListener<Void> listener) {
        HttpRequest2.HttpRequestBuilder<Void> codeRequest = new HttpRequest2.HttpRequestBuilder<>();
        codeRequest.setUrl(SdkConfig.Urls.inviteCodeUrl(id));
        codeRequest.setListener(new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int code, Void aVoid) {
                // Only success is forwarded, always with code 0; on failure the caller hears
                // nothing.
                if (code == 0 && listener != null) {
                    listener.callback(0, null);
                }
            }
        });
        TaskRunner.submitBuilder(codeRequest);
    }

    /**
     * Only readStatus and floatMessages are emptied; modules and dialogMessages keep their values.
     */
    public void clearCache() {
        if (readStatus != null) {
            readStatus.clear();
        }
        // Clearing in place keeps floatMessages non-null, so the next loadFloatMessages passes
        // false as its empty-cache flag.
        if (floatMessages != null) {
            floatMessages.clear();
        }
    }


    /**
     * 拉取悬浮窗消息
     */
    public void loadFloatMessage(final YXGameCallbackListener<FloatMessage> listener) {
        HttpRequest2.HttpRequestBuilder<FloatMessage> builder = new HttpRequest2.HttpRequestBuilder<>();
        builder.setUrl(SdkConfig.Urls.floatWindowMessageUrl()).
                setDataKey("floatWindowMessageResp").
                setParser(ResultParsers.floatMessageParser()).
                setListener(listener);
        TaskRunner.submitBuilder(builder);
    }

    public void loadInviteInfo(final String id, final YXGameCallbackListener<InviteInfo> listener) {
        final HttpRequest2.HttpRequestBuilder<InviteInfo> builder = new HttpRequest2.HttpRequestBuilder<>();
        builder.setUrl(SdkConfig.Urls.inviteInfoUrl());
        builder.setParser(ResultParsers.inviteInfoParser());
        builder.setDataKey("result");
        builder.setListener(new YXGameCallbackListener<InviteInfo>() {
            @Override
            public void callback(int code, InviteInfo inviteInfo) {
                // A success that carries a null InviteInfo is dropped as well, so the listener
                // only ever gets code 0 and a non-null value.
                if (code == 0 && inviteInfo != null && listener != null) {
                    listener.callback(0, inviteInfo);
                }
            }
        });

        // The two steps run in order: the invite-code action for id must succeed before the invite
        // info request is submitted. If that action fails, the second request is never sent and
        // the listener is never called.
        requestFloatAction(id, new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int code, Void aVoid) {
                if (code == 0) {
                    TaskRunner.submitBuilder(builder);
                }
            }
        });
    }

    public void loadFloatMessages(final YXGameCallbackListener<List<FloatMessage>> listener) {
        HttpRequest2.HttpRequestBuilder<List<FloatMessage>> builder = new HttpRequest2.HttpRequestBuilder<>();
        builder.setUrl(SdkConfig.Urls.floatWindowListUrl());
        builder.setParser(ResultParsers.floatMessageListParser());
        builder.setDataKey("floatWindowMessageList");
        builder.setListener(new YXGameCallbackListener<List<FloatMessage>>() {
            @Override
            public void callback(int code, List<FloatMessage> result) {
                // As with modules, a failure leaves floatMessages null.
                floatMessages = null;
                if (code == 0) {
                    floatMessages = result;
                }
                if (!ListUtil.isEmpty(floatMessages)) {
                    // 设置读取标记
                    List<String> messages = GameSdkDatabase.peekInstance().loadFloatMessages();
                    for (FloatMessage element : floatMessages) {
                        if (messages != null && messages.size() > 0 && messages.contains(element.getMessageId())) {
                            element.setRead(true);
                        }
                    }
                }

                // TagManager is updated even when the list is null after a failure.
                TagManager.getInstance().updateMessages(floatMessages);
                if (listener != null) {
                    listener.callback(code, floatMessages);
                }
            }
        });
        // The empty-cache flag here is a null check, so an empty but non-null cached list counts
        // as present.
        TaskRunner.submit(builder.build(), floatMessages == null, messageTimeoutMillis, floatMessages, listener);
    }

    public void loadDialogMessages(final YXGameCallbackListener<List<DialogMessage>> listener) {
        HttpRequest2.HttpRequestBuilder<List<DialogMessage>> builder = new HttpRequest2.HttpRequestBuilder<>();
        builder.setUrl(SdkConfig.Urls.dialogMessageUrl());
        builder.setParser(ResultParsers.dialogMessageListParser());
        builder.setListener(new YXGameCallbackListener<List<DialogMessage>>() {
            @Override
            public void callback(int code, List<DialogMessage> result) {
                dialogMessages = null;
                if (code == 0) {
                    dialogMessages = result;
                }
                if (!ListUtil.isEmpty(dialogMessages)) {
                    for (DialogMessage element : dialogMessages) {
                        // Entries of other types are passed on without prefetching.
                        if (element.getType() == 4) {
                            // 图像类型，预拉取
                            ImageLoader2.prefetch(element.getImageUrl());
                        }
                    }
                }
                if (listener != null) {
                    listener.callback(code, dialogMessages);
                }
            }
        });

        // Unlike loadModules and loadFloatMessages, no timeout or cached list is passed.
        TaskRunner.submitBuilder(builder);
    }

    @Override
    public void onLogout() {
        // Logout shuts down TaskRunner and releases TagManager before clearing the cache; a plain
        // account change only clears the cache.
        TaskRunner.shutdown();
        TagManager.getInstance().release();
        clearCache();
    }

    public void loadUserInfo(final YXGameCallbackListener<UserInfo> listener) {
        HttpRequest2.HttpRequestBuilder<UserInfo> builder = new HttpRequest2.HttpRequestBuilder<>();
        builder.setUrl(SdkConfig.Urls.userInfoUrl());
        builder.setParser(UserInfo.parser());
        builder.setListener(new YXGameCallbackListener<UserInfo>() {
            @Override
            public void callback(int code, UserInfo userInfo) {
                // Every result, failed or not, is passed on unchanged.
                if (listener != null) {
                    listener.callback(code, userInfo);
                }
            }
        });
        TaskRunner.submitBuilder(builder);
    }

    @Override
    public void onAccountChange() {
        clearCache();
    }
}
