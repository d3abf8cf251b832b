/*
 * Builds pay-gate HTTP requests whose parameters are kept in insertion order and can carry a
 * signature. Parameters arrive through put2, putAll or setParams. If enableSign was called, build
 * first adds the SDK version and the current access token, signs the values in insertion order
 * with SignUtil and stores the result under sign. build returns a plain HttpRequest2 for signed
 * builders and a SignedRequest otherwise, both made from the same fields.
 */
package im.yixin.paysdk.paygate.request;

import android.text.TextUtils;

import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.request.HttpRequest2;
import im.yixin.gamesdk.parser.ResponseParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class SignedRequest<T> extends HttpRequest2<T> {

    public SignedRequest(String url, Map<String, String> params, String dataKey, YXGameRequestListener<T> l, ResponseParser<T> parser) {
        super(url, params, dataKey, l, parser);
    }

    public static class Builder<E> extends HttpRequest2.HttpRequestBuilder<E> {
        /**
         * Insertion order fixes the order of the values fed to the signature; the map stays null
         * until the first accepted parameter, so an unsigned builder with no parameters passes
         * null to the request.
         */
        protected LinkedHashMap<String, String> params2;
        protected boolean signed;

        private void ensureParams() {
            if (params2 == null) {
                params2 = new LinkedHashMap<String, String>();
            }
        }

        private void appendSign() {
            if (!signed) return;
            ensureParams();
            // 计算签名
            params2.put("yx_pay_sdk_version", "16");
            // 在签名列表中加入token
            params2.put("access_token", AuthManager.getInstance().getToken());
            // Only values are signed, in map order. A key that is already present keeps its first
            // position when overwritten, so a caller-supplied access_token is replaced in place.
            // sign is added after the values are collected, so it is not part of its own input.
            String paramList[] = new String[params2.size()];
            params2.values().toArray(paramList);
            String sign = SignUtil.sign(paramList);
            params2.put("sign", sign);
        }

        @Override
        public HttpRequest2.HttpRequestBuilder setParams(Map map) {
            return this.putAll(map);
        }

        protected Builder<E> enableSign() {
            this.signed = true;
            return this;
        }

        /**
         * Drops the pair when key or value is empty, e.g. put2("trade_serialid", "") adds nothing;
         * putAll has no such check.
         */
        public Builder<E> put2(String key, String value) {
            if (!TextUtils.isEmpty(key)) {
                if (TextUtils.isEmpty(value)) return this;
                ensureParams();
                params2.put(key, value);
            }
            return this;
        }

        public Builder<E> putAll(Map<String, String> paramter) {
            if (paramter == null || paramter.size() == 0)
                return this;
            ensureParams();
            for (Map.Entry<String, String> entry : paramter.entrySet()) {
                params2.put(entry.getKey(), entry.getValue());
            }
            return this;
        }

        @Override
        public HttpRequest2<E> build() {
            appendSign();
            // 已签名时构建普通请求，否则构建SignedRequest
            if (signed) {
                return new HttpRequest2<E>(url, params2, dataKey, listener, parser);
            } else {
                return new SignedRequest<E>(url, params2, dataKey, listener, parser);
            }
        }
    }
}
