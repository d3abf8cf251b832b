/*
 * Connects a WebView page to native features. A message with what 0 carries an RpcCall, which is
 * dispatched by method name through reflection to the @JsApi handlers below, and each handler
 * replies through WebViewJsBridge.sendResponse using the call's callbackId. The constructor
 * attaches that bridge and installs proxy WebView and Chrome clients that wrap any clients passed
 * in. Back handling is shared between a stack of callback ids the page registers and the WebView's
 * own history: isEnabled reads both and isSelected consumes them. A message with what 1 shows the
 * error view if the page has not finished loading, and clearPendingLoadError cancels that message.
 */
package im.yixin.common.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.log.Logger;
import im.yixin.common.state.Selectable;
import im.yixin.common.util.ClipboardUtils;
import im.yixin.common.util.JsonUtil;
import im.yixin.common.util.NetworkUtil;
import im.yixin.common.util.ToastUtil2;
import im.yixin.common.web.activity.JsonArrayAdapter;
import im.yixin.common.web.share.ShareHelper;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.cache.SdkPrefs;
import im.yixin.gamesdk.net.UrlParams;
import im.yixin.gamesdk.net.WebRequest;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.joor.Reflect;

public class JsBridge extends Handler implements DownloadListener, Selectable {

    /**
     * Substrings checked by isUrlAllowed, which rejects any url containing one of them.
     */
    private static final String[] blockedUrlParts = new String[] {
            "",
            "",
            ""
    };
	private WebView webView;
    private WebPageView pageView;
    private Context context;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private String storageNamespace = "";
    /**
     * Callback ids of pending back-action captures, most recent on top; isSelected pops one per
     * back action before the WebView history is used.
     */
    protected Stack<Integer> backActionStack = new Stack<>();
    private final WebViewJsBridge jsApiHandler;

    /**
     * Index values sent back as the "index" field when the page's alert buttons are pressed.
     */
    public interface ButtonIndex {
        public final static int NEGATIVE_BUTTON = 0;
        public final static int POSITIVE_BUTTON = 1;
    }

    /**
     * Without page-supplied clients, the proxy clients installed by initWebView wrap null clients.
     */
    public JsBridge(Context context, WebView webView, WebPageView pageView) {
        this(context, webView, pageView, null, null);
    }

    public JsBridge(Context context, WebView webView, WebPageView pageView,
            WebChromeClient webChromeClient, WebViewClient client) {
        this.context = context;
        this.webView = webView;
        this.pageView = pageView;
        this.webChromeClient = webChromeClient;
        this.webViewClient = client;

        // The bridge must exist before initWebView, which attaches it to the WebView and hands it
        // to both proxy clients.
        jsApiHandler = WebViewJsBridge.newInstance();
        initWebView();

    }

    /**
     * Builds the dialog from at most two labels. With no items it shows one blank-labelled button
     * that only dismisses and sends no reply. One item gives a negative button replying 0, and a
     * second adds a positive button replying 1. A malformed label array aborts silently without
     * showing anything.
     */
    private void showAlert(final int callbackId, String title, String message, JSONArray items) {
        try {
            AlertDialog.Builder builder = DialogFactory.createAlertDialog(PluginHost.getTopActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            if (items == null || items.length() == 0) {
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setNegativeButton(items.getString(0), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        replyIndex(ButtonIndex.NEGATIVE_BUTTON, callbackId);
                    }
                });
                if (items.length() > 1) {
                    builder.setPositiveButton(items.getString(1), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            replyIndex(ButtonIndex.POSITIVE_BUTTON, callbackId);
                        }
                    });
                }
            }
            builder.create().show();
        } catch (JSONException e) {
        }
    }

    /**
     * Calls with an empty method name are dropped without a reply.
     */
    private void dispatchJsApi(RpcCall rpcCall) {
        final String methodName = rpcCall.methodName;
        if (TextUtils.isEmpty(methodName)) {
            return;
        }

        Logger.debug(getClass(), "handlerJsApi methodName:" + methodName + " params:" + rpcCall.params);

        try {
            // invokes the @JsApi method of the same name reflectively
            Object[] args = { rpcCall };
            // jOOR looks up a method of this name taking the RpcCall and invokes it even when it
            // is private, which is why the handlers carry unused warnings. An unknown name or a
            // failing handler only gets logged, and the page receives no response.
            Reflect.on(this).call(methodName, args);
        } catch (Exception ex) {
            String params = rpcCall.params;
            Logger.error(JsBridge.class, "handlerJsApi methodName:" + methodName
                    + " params:" + params, ex);
        }
    }

    @SuppressWarnings("unused")
    @JsApi
    private void alert(RpcCall rpcCall) {
        String params = rpcCall.params;
        final int callbackId = rpcCall.callbackId;

        JSONObject jsonObject = JsonUtil.parseJsonObject(params);
        if (jsonObject == null) {
            return;
        }

        try {
            JSONArray items = jsonObject.getJSONArray("items");
            if (items == null) {
                return;
            }

            final String title = jsonObject.getString("title");
            final String message = jsonObject.getString("message");
            if (items.length() > 2) {
                return;
            }
            
           showAlert(callbackId, title, message, items); 
        } catch (JSONException e) {
        }
    }

    /**
     * Reports which alert button was pressed to the alert's callback.
     */
    private void replyIndex(int index, int callbackId) {
        sendIndexResult(index, callbackId);
    }

    /**
     * The page counts as failed while progress is below 100; forced shows the error view
     * regardless.
     */
    private void showErrorIfLoadFailed(boolean forced) {
        if ((webView != null && webView.getProgress() < 100) || forced) {
            pageView.showErrorView();
        }
    }

    @SuppressWarnings("unused")
	@JsApi
    private void cancelLastBackActionCapture(RpcCall call) {
        if (backActionStack == null || backActionStack.empty()) {
            return;
        }

        backActionStack.pop();
        pageView.onPageChange();
    }

	@SuppressWarnings("unused")
    @JsApi
    private void captureNextBackAction(RpcCall call) {
        backActionStack.push(call.callbackId);
        pageView.onPageChange();
    }

    @SuppressWarnings("unused")
	@JsApi
    private void checkJsApi(RpcCall call) {
        if (jsApiHandler != null) {
            JSONObject checkInfo = JsApiChecker.checkJsApi(call.params, this);
            jsApiHandler.sendResponse(checkInfo, call.callbackId);
        }
    }

	@SuppressWarnings("unused")
	@JsApi
    private void copyString(RpcCall call) {
        try {
            JSONObject json = new JSONObject(call.params);
            String copyString = json.getString("copyString");
            ClipboardUtils.copy(PluginHost.getHostContext(), copyString);

            jsApiHandler.sendResponse(json, call.callbackId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Order matters: the bridge is attached before the proxy clients that route page traffic to it
	 * are installed.
	 */
	private void initWebView() {
		WebViewCompat.fixJavascriptInterfaces(webView);
        WebViewConfigurator.configure(context, webView.getSettings());
		WebViewConfigurator.enableThirdPartyCookies(webView);

        jsApiHandler.attach(this, webView);
        webView.setWebViewClient(new ProxyWebViewClient(context, jsApiHandler, this, webViewClient));
        webView.setWebChromeClient(new ProxyWebChromeClient(context, jsApiHandler, this, webChromeClient));
        webView.setDownloadListener(this);
    }

    @JsApi
    @SuppressWarnings("unused")
	private void finish(RpcCall call) {
        AuthManager.getInstance().relogin();
        pageView.finish();
    }
	
    @JsApi
    @SuppressWarnings("unused")
    private void getNetworkType(RpcCall call) {
        JSONObject json = new JSONObject();
        try {
            final String networkType = NetworkUtil.getNetworkType(PluginHost.getHostContext());
            json.put("network_type", networkType);

            jsApiHandler.sendResponse(json, call.callbackId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
	@JsApi
    private void getUserInfo(RpcCall call) {
        try {
            JSONObject json = new JSONObject();
            GameAccount account = AuthManager.getInstance().getAccount((AccountCallback) null);
            json.put("account_id", account != null ? account.getAccountId() : "");
            json.put("access_token", AuthManager.getInstance().getToken());
            final OAuthSource oAuthSource = AuthManager.getInstance().getTokenManager().getTokenState();
            if (oAuthSource != null) {
            	json.put("userType", oAuthSource.getPrimary());
            	json.put("oauthSourceSecondary", oAuthSource.getSecondary());
            	if (OAuthSources.isUrsSource(oAuthSource)) {
            		final Map<String, String> ursParams = new HashMap<String, String>();
                	UrlParams.addParamsToMap(ursParams);
                	json.put("", ursParams.get(""));
                	json.put("ursInitKey", ursParams.get("urs_init_key"));
            	}
            }
            
            json.put("statistic", MetaInfo.getStatistic());

            json.put("gamename", PluginHost.getHostAppName());

            json.put("channelid", MetaInfo.getChannelInfo().getId());

            jsApiHandler.sendResponse(json, call.callbackId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@SuppressWarnings("unused")
	@JsApi
    private void hideMBProgressHUD(RpcCall call) {
        pageView.hideLoadingDialog();
    }

	@SuppressWarnings("unused")
	@JsApi
    private void hubbleTrack(RpcCall call) {
        JSONObject jsonObject = JsonUtil.parseJsonObject(call.params);
        if (jsonObject == null) {
            return;
        }

        try {
            final String eventId = jsonObject.getString("eventId");
            final JSONObject eventAttr = jsonObject.getJSONObject("eventAttr");

            HashMap<String, String> attrMap = null;
            if (eventAttr != null) {
                attrMap = new HashMap<String, String>();
                Iterator<String> iterator = eventAttr.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    attrMap.put(key, eventAttr.getString(key));
                }
            }

            HubbleTracker.getInstance().trackEventWithProperties(eventId, attrMap);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@SuppressWarnings("unused")
	@JsApi
    private void openURL(RpcCall call) {
        try {
            String url = JsonUtil.parseJsonObject(call.params).getString("url");
            UrlDispatcher.getInstance().dispatch(PluginHost.getHostContext(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@SuppressWarnings("unused")
	@JsApi
    private void openVideo(RpcCall call) {
        try {
            String url = JsonUtil.parseJsonObject(call.params).getString("url");
            UrlLauncher.openVideo(PluginHost.getHostContext(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@SuppressWarnings("unused")
	@JsApi
    private void setCloseVisibility(RpcCall call) {
        try {
            boolean visible = (new JSONObject(call.params)).getBoolean("visible");
            pageView.setCloseVisibility(visible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@SuppressWarnings("unused")
	@JsApi
    private void setTitle(RpcCall call) {
        try {
            String title = (new JSONObject(call.params)).getString("title");
            pageView.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@SuppressWarnings("unused")
	@JsApi
    private void shareToWeb(RpcCall call) {
        final JSONObject jsonObject = JsonUtil.parseJsonObject(call.params);
        if (jsonObject == null) {
            return;
        }

        ShareHelper.share(PluginHost.getTopActivity(), jsonObject);
    }

	@SuppressWarnings("unused")
	@JsApi
    private void showActionSheet(final RpcCall call) {
        JSONObject jsonObject = JsonUtil.parseJsonObject(call.params);
        if (jsonObject == null) {
            return;
        }

        try {
            final JSONArray items = jsonObject.getJSONArray("items");
            if (items == null) {
                return;
            }

            final String title = jsonObject.getString("title");
            AlertDialog.Builder builder = DialogFactory.createAlertDialog(PluginHost.getTopActivity());
            builder.setTitle(title);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    sendIndexResult(-1, call.callbackId);
                }
            });

            builder.setAdapter(new JsonArrayAdapter(items, PluginHost.getHostContext()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    sendIndexResult(index, call.callbackId);
                }
            });

            builder.create().show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@SuppressWarnings("unused")
	@JsApi
    private void showMBProgressHUD(RpcCall call) {
        pageView.showLoadingDialog();
    }
	
    @SuppressWarnings("unused")
	@JsApi
    private void storageRead(RpcCall call) {
        if (jsApiHandler == null) {
            return;
        }

        final String key = JsonUtil.getString(call.params, "key");
        final String params= SdkPrefs.getPrefWithSuffix(storageNamespace, key);
        JSONObject resultObj = JsonUtil.parseJsonObject(params);
        if (resultObj == null) {
            resultObj = new JSONObject();
        }
        jsApiHandler.sendResponse(resultObj, call.callbackId);
    }

    @SuppressWarnings("unused")
    @JsApi
    private void storageWrite(RpcCall call) {
        final String key = JsonUtil.getString(call.params, "key");
        SdkPrefs.setPrefWithSuffix(storageNamespace, key, call.params);
    }

    @SuppressWarnings("unused")
    @JsApi
    private void toast(RpcCall call) {
        final String message = JsonUtil.getString(call.params, "message");
        if (!TextUtils.isEmpty(message)) {
            ToastUtil2.showLongToast(PluginHost.getHostContext(), message);
        }
    }

    protected void sendIndexResult(int index, int callbackId) {
        sendResult(callbackId, "index", index);
    }

    /**
     * Wraps a single value as {field: result}; an empty field name or a missing bridge sends
     * nothing.
     */
    protected void sendResult(int callbackId, String field, Object result) {
        if (jsApiHandler == null || TextUtils.isEmpty(field)) {
            return;
        }

        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put(field, result);
            jsApiHandler.sendResponse(resultObj, callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes a GameCenterVisibleStateChange event carrying {"visibleState": visible} to the page.
     */
    public void notifyVisibilityChanged(boolean visible) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("visibleState", visible);
            jsApiHandler.triggerEvent("GameCenterVisibleStateChange", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSelected() {
        if (backActionStack != null && !backActionStack.empty()) {
            if (jsApiHandler != null) {
                JSONObject jsonObject = new JSONObject();
                jsApiHandler.sendResponse(jsonObject, backActionStack.pop());
            }
            return true;
        }

        if (webView == null || !webView.canGoBack()) {
            return false;
        }
        
        webView.goBack();
        return true;
    }

    /**
     * An empty or null url is always allowed.
     */
    public boolean isUrlAllowed(String url) {
    	if (TextUtils.isEmpty(url)) {
    		return true;
		}
    	for (String part : blockedUrlParts) {
			if (url.contains(part)) {
				return false;
			}
		}
    	return true;
    }
    
    @Override
    public boolean isEnabled() {
    	if (backActionStack != null && !backActionStack.empty()) {
            return true;
        }

        if (webView == null || !webView.canGoBack()) {
            return false;
        }

        return true;
    }

    public void clearPendingLoadError() {
        // Cancels a queued error check, the case 1 in handleMessage.
        removeMessages(1);
    }

    @JsApi
    protected void clearBackActionCapture(RpcCall rpcCall) {
        if (backActionStack == null || backActionStack.empty()) {
            return;
        }

        backActionStack.clear();
        pageView.onPageChange();
    }

    public WebPageView getPageView() {
        return pageView;
    }

    /**
     * Clears both history sources without calling onPageChange.
     */
    public void resetHistory() {
        webView.clearHistory();
        backActionStack.clear();
    }

	@Override
    public void handleMessage(Message msg) {
        // Message 0 carries an RpcCall to dispatch; message 1 runs the non-forced load-failure
        // check.
        switch (msg.what) {
            case 0: {
                dispatchJsApi((RpcCall) msg.obj);
                break;
            }
            case 1: {
                showErrorIfLoadFailed(false);
                break;
            }
        }
    }

	@SuppressWarnings("unused")
	@JsApi
    @SuppressLint("NewApi")
    protected void httpRelay(RpcCall call) {
        try {
            JSONObject jsonObject = JsonUtil.parseJsonObject(call.params);
            if (jsonObject == null) {
                return;
            }

            final String url = JsonUtil.hasNonNullValue(jsonObject, "url") ? jsonObject
                    .getString("url") : "";
            if (TextUtils.isEmpty(url)) {
                return;
            }

            String postData = JsonUtil.hasNonNullValue(jsonObject, "data") ? jsonObject
                    .getString("data") : "";
            WebRequest.sendWebRequest(url, postData, new YXGameCallbackListener<String>() {
                @Override
                public void callback(int code, String bodyAsString) {
                    // A non-zero result code sends no reply, leaving the page's callback
                    // unanswered.
                    if (code == 0 && jsApiHandler != null) {
                        JSONObject replyJson;
                        try {
                            try {
                                replyJson = new JSONObject(bodyAsString);
                            } catch (Exception e) {
                                // A body that is not a JSON object is replaced by {"code":"408"},
                                // so the page always receives an object.
                                replyJson = new JSONObject();
                                replyJson.put("code", "408");
                            }

                            // the comparison result is not used
                            TextUtils.equals("408", JsonUtil.hasNonNullValue(replyJson, "code") ? replyJson
                                    .getString("code") : null);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            replyJson = new JSONObject();
                            try {
                                replyJson.put("code", "408");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        jsApiHandler.sendResponse(replyJson, call.callbackId);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject replyJson = new JSONObject();
            try {
                replyJson.put("code", "408");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            jsApiHandler.sendResponse(replyJson, call.callbackId);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
    	if (TextUtils.isEmpty(url)) {
			return;
		}
    	// Downloads are not saved here; the url is handed to the in-app opener, and an empty url
    	// is ignored.
    	UrlLauncher.openUrlInApp(context, url, false);
    }

}
