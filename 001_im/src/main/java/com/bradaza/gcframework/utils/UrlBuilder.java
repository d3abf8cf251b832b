/*
 * Builds the JSON result strings handed to the game, not URLs: a code and a message, with data
 * when given. formatException turns an exception into its stack trace text.
 */
package com.bradaza.gcframework.utils;

import android.util.Log;

import com.google.gson.JsonObject;

/**
 * Builds the JSON results the framework hands to the game: {"code":..,"message":..[,"data":{..}]}.
 */
public class UrlBuilder {

    public static String build(int code, String message, JsonObject data) {
        return buildResultWithData(code, message, data);
    }

    public static String buildResult(int code, String message) {
        return result(code, message).toString();
    }

    public static String buildResultWithData(int code, String message, JsonObject data) {
        JsonObject result = result(code, message);
        // Gson stores a null data as JSON null, so build(0, "ok", null) gives
        // {"code":0,"message":"ok","data":null}.
        result.add("data", data);
        return result.toString();
    }

    public static String formatException(Exception e) {
        return Log.getStackTraceString(e);
    }

    private static JsonObject result(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        return result;
    }
}
