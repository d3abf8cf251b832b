/*
 * Shares one default Gson instance, built once, with every caller.
 */
package com.bradaza.gcframework.helper;

import com.google.gson.Gson;

/**
 * The framework's one Gson.
 */
public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
