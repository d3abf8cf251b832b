/*
 * Sends HTTP requests with host-to-IP substitution and retries, and turns responses into typed
 * results. read normalizes the parameter into a form list or entity, calls get or post, which both
 * go through execute, then parses the response with the builder's reader. execute first tries the
 * last known good IP from HostIpCache, then falls back to an HTTP DNS address or the plain URL,
 * with up to ten attempts governed by HttpRetryHelper. HTTP DNS results arrive asynchronously
 * through onIpsParsed into a static list shared by all instances and guarded by the class lock.
 */
package com.netease.loginapi.http.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.listener.MultHttpDnsListener;
import com.netease.httpdns.module.DomainInfo;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.http.HeaderParameters;
import com.netease.loginapi.http.HostIpCache;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.HttpRetryHelper;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.reader.DefaultResponseReader;
import com.netease.loginapi.http.tool.UrlUtils;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.IpUtils;
import com.netease.loginapi.util.NetworkUtils;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpGet;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpPost;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.JsonParam;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.entity.StringEntity;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.protocol.StatusLine;
import com.netease.urs.android.http.utils.parameter.ParameterConverter;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class URSHttpComms implements MultHttpDnsListener, Reserved,HttpComms {

    /**
     * Returns the first IP of the first entry whose host equals strHost exactly and whose record
     * is live (positive TTL, not expired, at least one IP); every other case, an exception while
     * scanning included, yields an empty string.
     */
    String getFirstDNSIp(List<DomainInfo> listAll,String strHost) {
        String result = "";
        try {
            if(TextUtils.isEmpty(strHost) || listAll==null) {
                return result;
            }
            for (DomainInfo infoTmp : listAll) {
                if(infoTmp.getHost().equals(strHost)) {
                    if ((infoTmp.getTtl() > 0) && (!infoTmp.isCacheExpires()) && infoTmp.getIps().size() > 0) {
                        return infoTmp.getIps().get(0);
                    }
                }
            }
        }catch (Exception e){

        }
        return result;
    }
    /**
     * Called back by the HTTP DNS service; replaces the whole shared list instead of merging,
     * under the same class lock getHTTPDNSIp takes to read it.
     */
    @Override
    public void onIpsParsed(List<DomainInfo> list) {
        synchronized (URSHttpComms.class) {
            listHttpDNS = list;
        }
    }

    /**
     * Static, so one lookup result serves every instance; null until the first callback arrives.
     */
    private static List<DomainInfo> listHttpDNS = null;
    private HttpExecutor mHttpExecutor;
    /**
     * Supplies reader, extra headers, compression and API identity; read and execute call it
     * without a null check.
     */
    private URSHttp.HttpCommsBuilder mBuilder;

    /**
     * Each call starts a background lookup for a fixed pair of domains, an IPv6 or IPv4 primary
     * plus a backup, and at once reads the cached list, so the IP returned comes from an earlier
     * callback and is empty before the first one. IPv6 is chosen only when the config enables it
     * and the device reports it available. An empty host or any exception gives an empty string.
     */
    private String getHTTPDNSIp(final String host) {
        String ip = "";
        try {

            boolean isUseIPV6 = false;
            if (NEConfig.isUseIpv6() && IpUtils.isIpv6Available()) {
                isUseIPV6 = true;
            }

            if (!TextUtils.isEmpty(host)) {
                final List<String> hosts = new ArrayList<String>();
                if (isUseIPV6) {
                    hosts.add("primary-v6.auth.example");
                } else {
                    hosts.add("primary.auth.example");
                }
                hosts.add("backup.auth.example");
                // The lookup runs on its own thread so the request thread does not wait for it;
                // its exceptions are dropped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpDnsService.getInstance().getMultIpsWithAsync(hosts, URSHttpComms.this);
                        } catch (Exception ex) {
                        }
                    }
                }, "URSHttpComms-thread").start();

                synchronized (URSHttpComms.class) {
                    ip = getFirstDNSIp(listHttpDNS, host);
                }
                String newIp = IpUtils.adaptIp(isUseIPV6, ip);
                return newIp;
            } else {
                return ip;
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * @param config http参数配置
     * @param builder http请求参数配置
     */
    public URSHttpComms(HttpConfig config, URSHttp.HttpCommsBuilder builder) {
        // A null config goes straight to HttpExecutor; addHeadersFromParamAndReturnLocalHeaders
        // checks for a null builder, but read and execute use it directly.
        mHttpExecutor = new HttpExecutor(config);
        this.mBuilder = builder;
    }

    /**
     * 构造函数
     */
    public URSHttpComms(URSHttp.HttpCommsBuilder builder){
        this(null,builder);
    }

    /**
     * 构造函数
     */
    public URSHttpComms(){
        this(null,null);
    }

    /**
     * 阅读响应
     * @param response http响应
     * @param builder http请求参数配置
     * @return 阅读器
     */
    private ResponseReader pickReader(HttpResponse response,URSHttp.HttpCommsBuilder builder){
        // Builds a new DefaultResponseReader on each call when the builder carries no reader.
        if(builder.getReader() == null){
            return new DefaultResponseReader();
        }
        return builder.getReader();
    }

    /**
     * 添加请求头
     */
    private List<Header> addHeadersFromParamAndReturnLocalHeaders(Object param) {
        List<Header> headers = new ArrayList<Header>(8);
        // Without a builder there is nowhere to put outgoing headers, so an empty list is returned
        // and the param's headers are ignored.
        if(mBuilder==null) {
            return headers;
        }
        // Headers whose names start with the local marker prefix are kept off the wire and
        // returned for read to attach to the response later; other named headers go into the
        // builder, which execute sends as extra headers, and null-named ones are skipped.
        if (param instanceof HeaderParameters) {
            HeaderParameters param2 = (HeaderParameters) param;
            for (Header header : param2.getHeaders()) {
                if(header.getName()==null){
                    continue;
                }
                if(header.getName().startsWith("#*URS_LHNP*#")){
                    headers.add(header);
                }else{
                    mBuilder.addHeader(header.getName(), header.getValue());
                }
            }
        }
        return headers;
    }

    /**
     * 把本地请求头合并到响应头
     */
    private void appendLocalHeadersIntoResponse(List<Header> localHeaders,HttpResponse response){
        // Runs before the reader, so local-only values appear among the response headers it reads
        // and among those read later copies into a URSBaseResponse.
        for(Header header:localHeaders){
            response.addHeader(header.getName(), header.getValue());
        }
    }

    @Override
    public HttpExecutor getHttpExecutor(){
        return mHttpExecutor;
    }

    /**
     * 发送get请求
     * @param API URS站点地址
     * @param params 请求参数
     * @return http响应
     * @throws URSException
     */
    @Override
    public HttpResponse get(String API, List<NameValuePair> params) throws URSException {
        // Params are encoded into the URL query before the request is built; any failure, a
        // URSException from execute included, passes through URSException.throwError, and the null
        // return is reached only if that call returns.
        try {
            return execute(new HttpGet(UrlUtils.appendParams(API, params)));
        } catch (Exception e) {
            URSException.throwError(e);
            return null;
        }
    }

    /**
     * 发送post请求
     * @param API URS站点地址
     * @param entity 请求参数
     * @throws URSException
     * @return http响应
     */
    @Override
    public HttpResponse post(String API, HttpEntity entity) throws URSException {
        // Compression applies only to StringEntity bodies and only when the builder sets a
        // compress value; other entities go out as given.
        try {
            HttpPost post = new HttpPost(API);
            if(entity instanceof StringEntity && mBuilder.getCompress()!=null){
                ((StringEntity)entity).enableCompress(mBuilder.getCompress());
            }
            post.setHttpEntity(entity);
            return execute(post);
        } catch (Exception e) {
            URSException.throwError(e);
            return null;
        }
    }

    /**
     * Returns null without sending when the cache holds no host or no IP, or the URL can't be
     * rebuilt; execute then marks the last-IP path as failed. A send targets the cached IP while
     * the host header keeps the cached host name. A status outside 200–299 closes the response and
     * throws code 2016 tagged with the status, e.g. 503 gives "[503]" followed by the reason
     * phrase.
     */
    private HttpResponse requestWithLastIp(HttpRequest httpRequest) throws Exception {
        HostIpCache.HostIp lastHostIp = HostIpCache.getLastHostIp();
        if(lastHostIp == null || TextUtils.isEmpty(lastHostIp.host)){
            return null;
        }
        if(TextUtils.isEmpty(lastHostIp.ip)){
            return null;
        }
        if(!replaceHost(httpRequest, lastHostIp.ip)){
            return null;
        }
        httpRequest.addHeader("host", lastHostIp.host);
        if(NEConfig.SDK_DEBUG){
            URSHttpLog.addLog(httpRequest.getURL().toString());
        }
        HttpResponse response = getHttpExecutor().addExtraHeaders(mBuilder.getHeaders()).execute(httpRequest.enableHeaderPrint());
        StatusLine statusLine = response.getStatusLine();
        if(statusLine.getStatusCode()<200||statusLine.getStatusCode()>=300){
            response.close();
            throw URSException.ofIO(2016, "[" + statusLine.getStatusCode() + "]" + statusLine.getReasonPhrase()).setTag(statusLine.getStatusCode());
        }
        return response;
    }

    /**
     * Keeps protocol, port and file (path plus query) and swaps only the host; an empty ip or a
     * URL that can't be built leaves the request unchanged and returns false.
     */
    private boolean replaceHost(HttpRequest httpRequest,String ip){
        if(TextUtils.isEmpty(ip)){
            return false;
        }
        URL originUrl = httpRequest.getURL();
        try {
            URL urlNew = new URL(originUrl.getProtocol(), ip, originUrl.getPort(), originUrl.getFile());
            httpRequest.setURL(urlNew);
        } catch (MalformedURLException e) {
            return false;
        }
        return true;
    }

    /**
     * Only hosts HostIpCache supports are rewritten. On success the URL points at the resolved IP,
     * the host header carries the original name, and the IP is recorded and returned so execute
     * can pass it to recordSuccess. The Throwable branch catches Errors such as a class missing at
     * runtime and only traces them; every failure returns an empty string.
     */
    private String replaceHostWithHTTPDNS(HttpRequest httpRequest){
        // replace host by http dns
        try {
            URL originUrl = httpRequest.getURL();
            if(!HostIpCache.isSupportedHost(originUrl.getHost())){
                return "";
            }
            String ip = getHTTPDNSIp(httpRequest.getURL().getHost());
            if (!TextUtils.isEmpty(ip)) {
                URL urlNew = new URL(originUrl.getProtocol(), ip, originUrl.getPort(), originUrl.getFile());
                httpRequest.setURL(urlNew);
                httpRequest.addHeader("host", originUrl.getHost());
                HostIpCache.recordHttpDnsIp(originUrl.getHost(), ip);
                return ip;
            }
        }catch (Exception e){

        }catch (Throwable e){
            Trace.p(this.getClass(),"none 'com.netease.na.httpdns:httpdns:x.x.x'");
        }
        return "";
    }


    /**
     * 发送请求
     * @param httpRequest
     * @return http响应
     * @throws URSException
     */
    @Override
    public HttpResponse execute(HttpRequest httpRequest) throws URSException{
        // Attempts are counted by requestCount. For a supported host the first attempt goes to the
        // cached last IP; once that returns null or fails, isLastIpFailed keeps later attempts on
        // the HTTP DNS or plain path.
        URL originUrl = null;
        int requestCount = 0;
        // The helper is built from one fixed host and a fixed list of alternate addresses;
        // canRetry decides each retry and its toString text is logged when non-empty.
        HttpRetryHelper retryHelper = new HttpRetryHelper("backup.auth.example", new String[]{"primary.auth.example", "primary-v6.auth.example", "10.165.124.34"});
        try {
            // Only supported hosts use the last-IP shortcut, HTTP DNS and retries; any other host
            // gets one attempt that throws on failure.
            boolean isrestLastIp = HostIpCache.isSupportedHost(httpRequest.getURL().getHost());
            boolean isLastIpFailed = false;
            while(requestCount++ < MAX_RETRY_TIMES){
                HttpResponse response = null;
                try{
                    Context context = URSdk.getContext();
                    // Network availability is checked only when the SDK has a context; the 2002
                    // error goes through the catch below and can be retried like any failure.
                    if(context != null){
                        if(!NetworkUtils.isNetworkAvailable(context)){
                            throw URSException.ofRuntime(2002, "网络不可用");
                        }
                    }
                    // Captured before any rewrite in this attempt, so the catch can restore the
                    // original host and success is recorded under it.
                    originUrl = httpRequest.getURL();
                    if (isrestLastIp && !isLastIpFailed) {
                        try {
                            response = requestWithLastIp(httpRequest);
                            if (response == null) {
                                isLastIpFailed = true;
                            }
                        } catch (Exception e) {
                            // A failed last-IP send restores the original host, drops the added
                            // host header, records a failure for the cached host name and spends
                            // this attempt: the loop moves to the next one without a direct send.
                            try {
                                replaceHost(httpRequest, originUrl.getHost());
                                Header headerHost = httpRequest.getLastHeader("host");
                                httpRequest.removeHeader(headerHost);
                                if (headerHost != null) {
                                    HostIpCache.recordFailure(headerHost.getValue());
                                }
                            } catch (Exception ex) {
                                // If restoring fails, the error reaches the outer catch and its
                                // normal retry decision.
                                isLastIpFailed = true;
                                throw ex;
                            }
                            isLastIpFailed = true;
                            continue;
                        }
                    }
                    // the last-ip request already succeeded
                    if (response == null) {
                        // Stays empty when no HTTP DNS address was used, and recordSuccess then
                        // receives that empty value.
                        String replacedIp = "";//http dns
                        if(isrestLastIp) {
                            try {
                                replacedIp = replaceHostWithHTTPDNS(httpRequest);
                            } catch (Throwable e) {
                            }
                        }

                        if (Trace.isLogoutEnabled(Log.WARN, null)) {
                            Trace.p(getClass(), "请求[%s(%s)]", httpRequest.getURL(), Commons.getHostIP(httpRequest.getURL().getHost()));
                        }
                        if (NEConfig.SDK_DEBUG && isrestLastIp) {
                            URSHttpLog.addLog(httpRequest.getURL().toString());
                        }
                        // The builder's extra headers, including those read copied from a
                        // HeaderParameters argument, go with every send.
                        response = getHttpExecutor().addExtraHeaders(mBuilder.getHeaders()).execute(httpRequest.enableHeaderPrint());
                        StatusLine statusLine = response.getStatusLine();
                        // Any status outside 200–299, e.g. a 302 redirect or a 404, is thrown as
                        // code 2016 tagged with the status so the catch can decide on a retry.
                        if (statusLine.getStatusCode() < 200 || statusLine.getStatusCode() >= 300) {
                            response.close();
                            throw URSException.ofIO(2016, "[" + statusLine.getStatusCode() + "]" + statusLine.getReasonPhrase()).setTag(statusLine.getStatusCode());
                        }
                        HostIpCache.recordSuccess(originUrl.getHost(),replacedIp);
                    }
                }catch (Exception error){
                    URSException httpException = URSException.from(error);
                    // Retry only for supported hosts, while attempts are left, and only when the
                    // helper accepts this request and error. The first failure of a call is also
                    // logged with -21.
                    if (isrestLastIp && requestCount < MAX_RETRY_TIMES && retryHelper.canRetry(httpRequest, error)) {
                        if (requestCount == 1) {
                            SdkLogger.e(URSHttpComms.class,-21,error);
                        }
                        SdkLogger.e( "API FAIL", httpException);
                        continue;
                    }
                    // Without a retry, the error leaves as a URSException after the outer catch
                    // logs the retry summary.
                    throw httpException;
                }
                // A -22 entry marks a success that took more than one attempt, when the helper
                // reports a retry result.
                if (requestCount > 1 && retryHelper.getRetryResult()) {
                    SdkLogger.e(URSHttpComms.class,-22,"RetrySuccess");
                }
                try {
                    // The summary is logged with -20 only when non-empty; errors while building it
                    // are swallowed so they can't replace the response.
                    String retryInfo = retryHelper.toString();
                    if(!TextUtils.isEmpty(retryInfo)){
                        Trace.p(getClass(), "重试日志：%s", retryInfo);
                        SdkLogger.e( "HTTP_RETRY", -20, retryInfo);
                    }
                } catch (Throwable e){
                }
                return response;
            }

            if (requestCount > 1 && retryHelper.getRetryResult()) {
                SdkLogger.e(URSHttpComms.class,-22,"RetrySuccess");
            }
            try {
                String retryResult = retryHelper.toString();
                if (!TextUtils.isEmpty(retryResult)) {
                    Trace.p(getClass(), "重试日志：%s", retryResult);
                    SdkLogger.e( "HTTP_RETRY", -20, retryResult);
                }
            } catch (Throwable e) {

            }
            // Reached only when the last attempt was a failed last-IP one, so get, post and read can
            // return null.
            return null;
        }catch (Throwable e){
            // Errors thrown out of the loop still log the retry summary and are then rethrown
            // unchanged.
            if (requestCount > 1 && retryHelper.getRetryResult()) {
                SdkLogger.e(URSHttpComms.class, -22, "RetrySuccess");
            }
            try {
                String retryResult = retryHelper.toString();
                if (!TextUtils.isEmpty(retryResult)) {
                    Trace.p(getClass(), "重试日志：%s", retryResult);
                    SdkLogger.e("HTTP_RETRY", -20, retryResult);
                }
            } catch (Throwable ignored) {

            }
            throw e;
        }
    }

    private static final String TAG_RECONNECT_SUCCEED = "HTTP_RETRY";
    /**
     * Attempts run with requestCount 1 to 10 and a retry is allowed only while requestCount is
     * below 10, so the tenth failure is thrown.
     */
    private static final int MAX_RETRY_TIMES = 10;
    /**
     * Changes the config on the existing executor, affecting every later request of this instance.
     */
    @Override
    public void setHttpConfig(HttpConfig config){
        mHttpExecutor.setConfig(config);
    }

    /**
     * 发送请求,并读取返回值
     * @param <T>
     * @param method http请求方法
     * @param API URS站点地址
     * @param param 请求参数
     * @return 泛型T
     * @throws URSException
     * @see HttpMethod
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T read(HttpMethod method, String API, Object param) throws URSException {
        // Local headers are split off before conversion, and ordinary headers reach the builder
        // before the send.
        URSAPI api = URSAPI.from(mBuilder.getFrom());
        Trace.p(this.getClass(), "Requesting[%s]", api);
        HttpResponse response = null;
        List<Header> localHeaders = addHeadersFromParamAndReturnLocalHeaders(param);
        try {
            // Null becomes a new empty NameValuePair list, as does an empty list; Parameterizable
            // goes through ParameterConverter, JsonParam becomes a JsonEntity, and other objects
            // such as an HttpEntity pass unchanged. Only the first list element is type-checked.
            if(param != null){
                if (param instanceof Parameterizable) {
                    param = ParameterConverter.convert((Parameterizable) param);
                } else if (param instanceof List) {
                    List<?> list = (List<?>) param;
                    if(list.size()==0){
                        param = new ArrayList<NameValuePair>(0);
                    }else{
                        if (!(list.get(0) instanceof NameValuePair)) {
                            throw URSException.ofIO(1003, "http query parameter must be instanceof List<NameValuePair>");
                        }
                    }
                } else if( param instanceof JsonParam){
                    param = new JsonEntity((JsonParam)param);
                }
            }else {
                param = new ArrayList<NameValuePair>(0);
            }
            // POST takes a list, sent as a URL-encoded form in the executor's charset, or an
            // HttpEntity; GET takes only a list. Other combinations fail with 1003, e.g. a
            // JsonParam with GET; a method not covered here sends nothing and returns null.
            switch (method){
                case POST:{
                    HttpEntity entity;
                    if(param instanceof List){
                        entity = new UrlEncodedFormEntity((List)param, mHttpExecutor.getConfig().getCharset());
                    }else if(param instanceof HttpEntity){
                        entity = (HttpEntity)param;
                    }else{
                        throw URSException.ofIO(1003, "Invalid parameter for POST");
                    }
                    response = post(API, entity);
                }
                break;
                case GET:{
                    if(param instanceof List){
                        response = get(API, (List)param);
                    }else{
                        throw URSException.ofIO(1003, "Invalid parameter for GET");
                    }
                }
                break;
            }
            // execute can hand back null, and read passes it on instead of parsing.
            if(response == null){
                return null;
            }
            appendLocalHeadersIntoResponse(localHeaders, response);
            // A Verifiable result must pass its vertify check or read fails with 1023; a
            // URSBaseResponse result also gets every response header, local ones included.
            T obj = (T) pickReader(response, mBuilder).read(mBuilder,response);
            if (obj instanceof Verifiable) {
                if (!((Verifiable) obj).vertify()) {
                    throw URSException.ofIO(1023, "解析返回数据失败");
                }
            }
            if(obj instanceof URSBaseResponse){
                ((URSBaseResponse) obj).setResponseHeaders(response.getAllHeaders());
            }
            return obj;
        } catch (Exception e) {
            // One error type with a code other than -1 triggers a network diagnosis on the API's
            // host, where a malformed API URL only prints a stack trace; every type but one is
            // logged with the API identity before the rethrow.
            URSException httpException = URSException.from(e);
            if(httpException.getType()==536870912 && httpException.getCode() != -1){
                try {
                    String url = new URL(API).getHost();
                    URSdk.netDiagno(url);
                }catch (Throwable t){
                    t.printStackTrace();
                }
            }
            if(httpException.getType() != 1610612736) {
                SdkLogger.e( "API FAIL", httpException.getCode(), api.toString()+":"+e.getMessage());
            }
            throw httpException;
        } finally {
            // The response is always closed here, so the reader must finish consuming it inside
            // read.
            if (response != null) {
                response.close();
            }
        }
    }
}
