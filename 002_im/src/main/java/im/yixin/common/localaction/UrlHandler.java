/*
 * Base for handlers that take URIs by registered key. Subclasses list their keys in getSchemes and
 * do the work in handle, and register passes both to the UrlDispatcher singleton. parseQuery
 * splits a URI query into a key-value map for subclasses.
 */
package im.yixin.common.localaction;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 定制URI处理基类
 * <p/>
 * 处理注册的URI业务逻辑
 */
public abstract class UrlHandler {

    /**
     * 分发处理
     *
     * @param context    上下文
     * @param scheme     业务key
     * @param uri        待处理业务uri
     * @param isInternal true: 在SDK内部打开; false: 在外部打开
     * @return 是否成功处理业务数据
     */
    public abstract boolean handle(Context context, String scheme, Uri uri, boolean isInternal);

    /**
     * 注册当前处理独享对应的scheme，用于{@link UrlDispatcher#dispatch(android.content.Context, String)}中，将请求分发给当前对象
     */
    public final void register() {
        UrlDispatcher.getInstance().register(getSchemes(), this);
    }

    /**
     * 返回所有支持的uri
     */
    protected abstract String[] getSchemes();

    /**
     * Uri 转 KV
     */
    protected static final Map<String, String> parseQuery(Uri uri) {
        if (uri != null) {
            String query = uri.getEncodedQuery();
            if (!TextUtils.isEmpty(query)) {
                String[] items = query.split("&");
                Map<String, String> queryMap = new HashMap<String, String>();
                for (String item : items) {
                    int index = item.indexOf("=");
                    if (index != -1) {
                        // Splits at the first =, so a=b=c maps a to b=c. Values stay
                        // percent-encoded because the encoded query is read, and a repeated key
                        // keeps its last value.
                        queryMap.put(item.substring(0, index), item.substring(index + 1));
                    } else {
                        // An item without = is kept as a key with a null value.
                        queryMap.put(item, null);
                    }
                }

                return queryMap;
            }
        }
        // Null, not an empty map, is returned for a null URI or a URI without a query.
        return null;
    }
}
