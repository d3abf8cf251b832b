/*
 * Serializes any object to JSON text with a new default Gson on each call.
 */
package im.yixin.sdk.base.utils;

import com.google.gson.Gson;

public class JsonUtils {

    private JsonUtils() {
    }

    public static String parserJson(Object object) {
        return new Gson().toJson(object);
    }
}
