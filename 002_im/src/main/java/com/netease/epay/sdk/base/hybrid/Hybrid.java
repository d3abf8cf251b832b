package com.netease.epay.sdk.base.hybrid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between the wallet's web pages and the SDK: a page sends a command with its JSON data,
 * the handler registered for that command answers it through the page's callback function.
 */
public class Hybrid {
    /** The name the bridge has in the pages' script. */
    public static final String NAME = "epaySdk";
    private static final Map<String, Class<? extends FinanceHandler>> HANDLERS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final WebView webView;
    private final Context context;

    public Hybrid(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    public static void addHandlerType(String command, Class<? extends FinanceHandler> handler) {
        HANDLERS.put(command, handler);
    }

    /** Called by the page; the answer goes to its script function `callback` (code 1: no such command). */
    @JavascriptInterface
    public void send(final String command, final String data, final String callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                JsCallback js = new JsCallback(webView, callback);
                Class<? extends FinanceHandler> type = HANDLERS.get(command);
                if (type == null) {
                    js.confirm(FinanceRep.createRep(1, command));
                    return;
                }
                try {
                    FinanceHandler handler = type.newInstance();
                    handler.command = command;
                    handler.handle(webView, context, data == null ? new JSONObject() : new JSONObject(data), js);
                } catch (InstantiationException | IllegalAccessException | JSONException e) {
                    LogUtil.e("hybrid " + command, e);
                    js.confirm(FinanceRep.createRep(3, command));
                }
            }
        });
    }
}
