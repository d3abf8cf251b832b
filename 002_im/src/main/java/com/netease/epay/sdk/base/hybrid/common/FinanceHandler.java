/*
 * Base of a page command's handler: Hybrid creates one instance per message and sets command, then
 * handle turns the JSON into a message model with buildMsgFromJson and passes it to handleRequest.
 */
package com.netease.epay.sdk.base.hybrid.common;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;

import org.json.JSONObject;

/**
 * Handles one command of the pages (registered through Hybrid.addHandlerType): reads its message
 * and answers the page.
 */
public abstract class FinanceHandler {
    public String command;

    protected abstract BaseMsg buildMsgFromJson(JSONObject data);

    protected abstract void handleRequest(WebView webView, Context context, BaseMsg msg, JsCallback callback);

    public void handle(WebView webView, Context context, JSONObject data, JsCallback callback) {
        handleRequest(webView, context, buildMsgFromJson(data), callback);
    }

    /**
     * Answers carry this instance's command, so command must be set before handle runs.
     */
    protected FinanceRep createRep(int code, Object data) {
        FinanceRep rep = FinanceRep.createRep(code, command);
        rep.data = data;
        return rep;
    }
}
