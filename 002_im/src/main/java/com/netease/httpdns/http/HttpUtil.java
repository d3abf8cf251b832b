/*
 * Sends HTTP requests for the DNS service and finds the device's IPv4 address. httpRequestWithGet
 * hands the request to the IHttpRequest from the service options when one is set, and otherwise
 * uses httpRequest. httpRequest builds the URL, opens an HttpURLConnection, writes any JSON body
 * and applies the configured timeout; for https it also ties hostname checking and SNI to
 * HOST_ADDRESS. A failure gives a null return and, when a listener is given, a requestFailed
 * callback carrying the HTTP status or ERROR_CODE.
 */
package com.netease.httpdns.http;

import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.log.DNSLog;
import com.netease.httpdns.module.NAHttpEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpUtil {

    public static final String HOST = "Host";
    public static final String HOST_ADDRESS = "dns.service.example";
    private static final String GET = "GET";
    private static final String POST = "POST";

    private static final String HTTPS = "https";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String JSON_HEADER = "application/json";
    private static final int REQUEST_SUCCESS = 200;
    /**
     * Reported to the listener in place of an HTTP status when the request throws.
     */
    private static final int ERROR_CODE = -1;

    /**
     * 获取当前设备嘚ip地址
     */
    public static String getIpAddressString() {
        // Walks the interfaces in enumeration order and returns the first non-loopback IPv4
        // address, skipping IPv6. It returns an empty string when there is no such address or when
        // listing the interfaces throws SocketException.
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 合并url与参数
     */
    private static String getUrl(String url, Map<String, String> requestParams) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("?");

        for (String key : requestParams.keySet()) {
            String value = requestParams.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                builder.append(key).append("=").append(requestParams.get(key)).append("&");
            }
        }
        String result = builder.toString().substring(0, builder.toString().length() - 1);

        return result;
    }

    /**
     * 执行请求
     *
     * @param url            请求路径(注意:如使用get请求,参数将会全部拼接在url上)
     * @param filedType      请求标志,get/post
     * @param headerParams   POST请求体参数
     * @param requestParams  GET请求参数
     * @param requestHeaders 请求头参数
     * @param listener       请求状态回调接口
     */
    private static NAHttpEntity httpRequest(String url, String filedType, JSONObject headerParams,
                                            Map<String, String> requestParams, Map<String, String> requestHeaders, RequestStatusListener listener) {
        // A null or empty url returns null without notifying the listener.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        InputStream is = null;
        String requestUrl = url;

        try {
            /**
             * 如果使用HTTP GET方式向HTTP服务器发出请求，HTTP参数是附带在URL后面一并发送至HTTP服务器，
             * 因此，需要将参数拼接到URL上，再与服务器建立网络连接。
             */
            if (isNeedUrlAppendParams(filedType) && isGetRequestParamLegal(requestParams)) {
                requestUrl = getUrl(url, requestParams);
            }

            URL getUrl = new URL(requestUrl);
            DNSLog.i("httpRequest : " + getUrl);
            //打开连接
            connection = (HttpURLConnection) getUrl.openConnection();
            // 设置请求方式
            connection.setRequestMethod(filedType);

            //add http headers
            if (requestHeaders != null) {
                for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            /**
             * 如果使用HTTP POST方式向HTTP服务器发出请求，HTTP参数是放置在正文实体部分，
             * 因此，需要将HTTP参数输出到连接中。
             */
            if (isNeedRequestParams(filedType) && isPostRequestParamLegal(headerParams)) {
                byte[] postBytes = null;

                postBytes = headerParams.toString().getBytes();


                connection.addRequestProperty(HEADER_CONTENT_TYPE, JSON_HEADER);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                OutputStream os = connection.getOutputStream();
                os.write(postBytes);
                os.close();
            }
            DnsOptions options = HttpDnsService.getInstance().getOptions();
            // Falls back to 12000 ms when the service has no options, and the same value is used
            // for both the connect and read timeouts.
            int time = options == null ? 12000 : options.getHttpTimeOut();
            connection.setConnectTimeout(time);
            connection.setReadTimeout(time);
            connection.setUseCaches(false);

            // This applies to any https connection. The certificate is checked
            // against HOST_ADDRESS and SNI is sent for HOST_ADDRESS, since the url itself may name
            // an IP.
            if (connection instanceof HttpsURLConnection) {
                //SSL域名校验
                ((HttpsURLConnection) connection).setHostnameVerifier(new TrustHostnameVerifier(HOST_ADDRESS));
                ((HttpsURLConnection) connection).setSSLSocketFactory(new SDKSNISocketFactory(HOST_ADDRESS));
            }

            // getResponseCode performs the request. Only status 200 has its body read; any other
            // status reports that code to the listener and returns null.
            int responseCode = connection.getResponseCode();
            if (responseCode == REQUEST_SUCCESS) {
                is = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder result = new StringBuilder();
                String line = "";
                // readLine strips line breaks, so a body of several lines is joined into one
                // string with no separators.
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }

                // The entity records the url as the caller passed it, without the appended query.
                NAHttpEntity httpEntity = new NAHttpEntity(url, result.toString(), responseCode);

                return httpEntity;
            } else {
                if (listener != null) {
                    listener.requestFailed(url, responseCode, null);
                }
                return null;
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, is logged and reported with
            // ERROR_CODE, and control then falls through to the final return null.
            DNSLog.e("HttpRequestError : " + e.toString());

            if (listener != null) {
                listener.requestFailed(url, ERROR_CODE, e.toString());
            }
        } finally {
            // Runs on every path, including the successful return, because the body has already
            // been copied into the entity. Close failures are only logged.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    DNSLog.e("http connection close failed!");
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    DNSLog.e("http input stream close failed!");
                }
            }
        }
        return null;
    }

    /**
     * get方式请求
     *
     * @param url           请求路径
     * @param requestParams 请求参数
     * @param listener      请求状态回调接口
     * @return 返回请求相应
     */
    public static NAHttpEntity httpRequestWithGet(String url, Map<String, String> requestParams, RequestStatusListener listener) {
        // When the options supply an IHttpRequest, it handles the request in place of the built-in
        // code. Its result is accepted only with a non-empty body and status 200. A null entity
        // returns null without notifying the listener, while any other rejected entity reports its
        // response code.
        DnsOptions options = HttpDnsService.getInstance().getOptions();
        IHttpRequest httpRequest = options == null ? null : options.getHttpRequest();
        if (httpRequest != null) {
            NAHttpEntity httpEntity = httpRequest.doHttpWithGet(url, requestParams);
            if (httpEntity == null) {
                return null;
            }
            if (!TextUtils.isEmpty(httpEntity.getResponse()) && REQUEST_SUCCESS == httpEntity.getResponseCode()) {
                return httpEntity;
            }
            if (listener != null) {
                listener.requestFailed(url, httpEntity.getResponseCode(), null);
            }
            return null;
        }
        return httpRequest(url, GET, null, null, requestParams, listener);
    }

    private static boolean isPostRequestParamLegal(JSONObject requestParams) {
        return requestParams != null && requestParams.length() != 0;
    }

    private static boolean isGetRequestParamLegal(Map<String, String> requestParams) {
        return requestParams != null && requestParams.size() != 0;
    }

    private static boolean isNeedUrlAppendParams(String fieldType) {
        // GET is matched ignoring case, while the POST check below requires exact case.
        return GET.equalsIgnoreCase(fieldType);
    }

    private static boolean isNeedRequestParams(String filedType) {
        return POST.equals(filedType);
    }

}
