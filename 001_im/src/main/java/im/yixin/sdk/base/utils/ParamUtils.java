/*
 * Collects page-jump parameters as name-value pairs through chained put calls.
 */
package im.yixin.sdk.base.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转参数：ParamUtils.build().put(k, v).create()
 */
public class ParamUtils {

    private List<NameValue> list = new ArrayList<>();

    public static ParamUtils build() {
        return new ParamUtils();
    }

    public ParamUtils put(String name, String value) {
        list.add(new NameValue(name, value));
        return this;
    }

    /**
     * Returns the builder's own list, so pairs keep their put order and duplicates are kept;
     * IntentUtils adds them as extras in that order.
     */
    public List<NameValue> create() {
        return list;
    }

    public static class NameValue {
        public final String name;
        public final String value;

        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
