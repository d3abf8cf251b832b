/*
 * Resolves host names to IP addresses through an HTTP DNS server, with an in-memory and on-disk
 * cache and the system resolver as a fallback. `init` must run first: it restores cached results,
 * the session ID and the server addresses, then decides whether to fetch a fresh server list.
 * Public lookups answer at once from the cache or local DNS, and a background task runs the
 * network resolution and reports to the listener. Network resolution tries HTTPS and then HTTP,
 * and only runs once a server list has been obtained. Results are written back to both caches.
 * Network-type changes, reported through `updateCached`, trigger a server-list refresh and
 * re-resolution of the affected domains.
 */
package com.netease.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.netease.httpdns.cache.DNSCacheHelper;
import com.netease.httpdns.cache.ICustomerSp;
import com.netease.httpdns.cache.SharedPreferenceProxy;
import com.netease.httpdns.cache.SharedPreferencesHelper;
import com.netease.httpdns.configuration.DNSConfig;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.configuration.ThreadPool;
import com.netease.httpdns.http.FreezeManager;
import com.netease.httpdns.http.HttpUtil;
import com.netease.httpdns.http.RequestManager;
import com.netease.httpdns.listener.MultHttpDnsListener;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.listener.SingleHttpDnsListener;
import com.netease.httpdns.log.DNSLog;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.module.NAHttpEntity;
import com.netease.httpdns.module.ServerAddress;
import com.netease.httpdns.score.ScoreSort;
import com.netease.httpdns.util.LocalDNSUtil;
import com.netease.httpdns.util.MD5Util;
import com.netease.httpdns.util.NAPhoneUtil;
import com.netease.httpdns.util.NetworkMonitor;
import com.netease.httpdns.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * httpdns api service
 */
public class HttpDnsService {

    private static final String D_DOMAIN = "/httpdns/v2/d?domain=";
    private static final String FREE = "&free=on";
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    private static final String SCOPE = "&scope=";
    private static final String SDK_VERSION = "v1.2.6.3";
    private static final String SERVER_LIST_PATH = "/httpdns/v2/s";
    private static final String VERSION = "?v=";
    private static final String X_OS_TYPE = "X-OS-TYPE";
    private static final String X_OS_TYPE_VALUE = "android";
    private static final String X_SDK_VERSION = "X-SDK-VERSION";
    private static final String X_SESSION_ID = "X-SESSION-ID";

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, six hours; this fits in an int before widening to long.
     */
    private static final long REFRESH_TIME_GAP = 6 * 60 * 60 * 1000;

    /**
     * Initial capacity for the maps and sets built here.
     */
    private static final int LIST_INIT_COUNT = 8;

    private DnsOptions options;
    /**
     * Receives request callbacks from both the server-list request and the domain requests; it may
     * be null, and every use checks for that.
     */
    private RequestStatusListener listener;
    private NetworkMonitor monitor;
    private Context context;
    /**
     * Network type seen by the last `updateCached` call; it stays null until the first non-empty
     * type is recorded.
     */
    private String preNetworkType;
    private static boolean isFirstStart = true;

    // 状态
    private static boolean isServerRequestSuccess = false;

    /**
     * Sent in the `X-SESSION-ID` header of resolve requests. It is restored from the DB in `init`
     * and regenerated on each server-list attempt.
     */
    private String mSessionID = "";
    private static final String SESSION_ERROR = "getSessionError";

    /**
     * Shared singleton; `getInstance` creates it lazily with double-checked locking on the class.
     */
    private static HttpDnsService instance = null;

    public static HttpDnsService getInstance() {
        if (instance == null) {
            synchronized (HttpDnsService.class) {
                if (instance == null) {
                    instance = new HttpDnsService();
                }
            }
        }
        return instance;
    }

    private HttpDnsService() {
    }

    /**
     * 返回当前网络触发刷新的域名列表
     * @return
     */
    private List<String> getAdventDomain() {
        // 获取当前网络
        String networkType = NetworkUtil.getNetworkType();
        // The cache map is grouped by network type, so only entries for the current network are
        // scanned.
        Map<String, DomainInfo> cacheMap = (Map<String, DomainInfo>) DNSConfig.getCacheMap().get(networkType);

        // Stays null when the current network has no cache map or an empty one; callers check for
        // null.
        List<String> adventList = null;
        if (cacheMap != null && cacheMap.size() != 0){
            adventList = new ArrayList<>(cacheMap.size());
            Set<String> hostKeys = cacheMap.keySet();
            for(String host : hostKeys){
                DomainInfo domainInfo = cacheMap.get(host);
                // Only entries flagged by `isCacheAdvent` are included, and by their stored host,
                // not the map key.
                if (domainInfo != null && domainInfo.isCacheAdvent()){
                    adventList.add(domainInfo.getHost());
                }
            }
        }

        return adventList;
    }

    /**
     * Returns the cached IPs when `getIpFromCache` accepts the entry, otherwise the system
     * resolver's answer for the domain with its scheme stripped.
     */
    private List<String> getCacheIpList(String domain) {
        // 获取缓存
        DomainInfo domainInfo = getIpFromCache(modifyDomain(domain));
        if (domainInfo != null) {
            return domainInfo.getIps();
        }
        // 获取本地dns
        return LocalDNSUtil.getLocalDomainIp(modifyDomain(domain));
    }

    private Map<String, String> getDNSResolveRequestHeader() {
        Map<String, String> header = getGenericDnsRequestHeader();
        // An empty session ID is replaced by a fixed error marker, so the header is always sent.
        header.put(X_SESSION_ID, TextUtils.isEmpty(mSessionID) ? SESSION_ERROR : mSessionID);
        return header;
    }

    /**
     * 获取请求url
     *
     * @param modifyDomain 解析域名
     * @param free         是否返回非最优ip，插入屏蔽列表时有用
     * @param openScore   是否开启scope
     * @return 请求域名
     */
    private String getDnsRequestUrl(String modifyDomain, boolean free, boolean openScore, boolean isHttps) {
        StringBuilder url = new StringBuilder();
        // Returns null when `DNSConfig` has no request base for this protocol, which makes the
        // caller skip the request. The scheme is not part of this URL; `handlerMultiHttpDNS` adds
        // it.
        String dnsRequestUrl = DNSConfig.getRequestUrl(isHttps);
        if (TextUtils.isEmpty(dnsRequestUrl)) {
            return null;
        }
        // 解析域名
        url.append(dnsRequestUrl);
        url.append(D_DOMAIN);
        // `modifyDomain` may hold several comma-joined names, e.g. "a.com,b.com", giving base +
        // "/httpdns/v2/d?domain=a.com,b.com".
        url.append(modifyDomain);
        // 非最优ip
        if (free) {
            url.append(FREE);
        }
        // scope
        if (openScore) {
            url.append(SCOPE);
        }
        return url.toString();
    }

    private String getDnsServerListUrl(boolean isHttps) {
        StringBuilder url = new StringBuilder();
        url.append(isHttps ? HTTPS : HTTP);
        url.append(DNSConfig.getDefaultRequestUrl(isHttps));
        // server list path
        url.append(SERVER_LIST_PATH);
        return url.toString();
    }

    /**
     * `getDomainServerIpList` already falls back to local DNS, so the second local lookup below
     * only runs when that answer was empty too. A value found there is returned but not reported
     * through `onIpParsed`.
     */
    private String getDomainServerIp(String modifyDomain, SingleHttpDnsListener listener) {
        // 1: 获取ip集合
        List<String> ips = getDomainServerIpList(modifyDomain, listener);
        // 第一个最优ip
        if (ips != null && ips.size() != 0) {
            // The first element is treated as the preferred address.
            String ip = ips.get(0);
            if (listener != null) {
                listener.onIpParsed(ip);
            }
            return ip;
        }

        // 2: local ip兜底
        List<String> localIpList = LocalDNSUtil.getLocalDomainIp(modifyDomain);
        if (localIpList != null && localIpList.size() > 0) {
            return localIpList.get(0);
        }
        return null;
    }

    /**
     * Resolves one domain through the multi-domain path, so whitelist, cache and advent-refresh
     * rules all apply here as well.
     */
    private List<String> getDomainServerIpList(final String domain, SingleHttpDnsListener listener) {
        final String modifyDomain = modifyDomain(domain);
        // 1: 发送httpdns请求
        List<String> resultIps = new ArrayList<>();

        List<String> domainList = new ArrayList<>();
        domainList.add(modifyDomain);
        List<DomainInfo> infoList = getMultDomainIpList(domainList, null);
        if(infoList != null && infoList.size() > 0) {
            DomainInfo dinfo = infoList.get(0);
            if(dinfo != null){
                // `getMultDomainIpList` fills unresolved hosts from local DNS itself, so this list
                // may already be a local result.
                resultIps = dinfo.getIps();
            }
        }

        if (resultIps == null || resultIps.size() == 0) {
            DNSLog.e(">>>>>>>>>> domain : " + domain + " request failed !");
            // 2: local ip兜底
            resultIps = LocalDNSUtil.getLocalDomainIp(modifyDomain);
        }

        // Called even when `resultIps` is null or empty.
        if (listener != null) {
            listener.onIpsParsed(resultIps);
        }

        return resultIps;
    }

    /**
     * 获取Request header
     *
     * @return Map
     */
    private Map<String, String> getGenericDnsRequestHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put(X_SDK_VERSION, SDK_VERSION);
        headers.put(X_OS_TYPE, X_OS_TYPE_VALUE);
        // A fixed Host header accompanies every server-list and resolve request.
        headers.put("Host", "httpdns.provider.example");
        return headers;
    }

    /**
     * 从缓存中获取ip
     *
     * @param domain domain
     * @return DomainInfo中不会有本地ip
     */
    private DomainInfo getIpFromCache(String domain) {
        // mem cache
        DomainInfo domainInfo = DNSConfig.getDomainInfoFromCache(domain);
        if (domainInfo != null) {
            List<String> ipList = domainInfo.getIps();
            // Entries with a null or empty IP list count as misses, so callers then fall back to
            // local DNS.
            if (ipList == null) {
                return null;
            } else if (ipList.size() == 0) {
                return null;
            } else {
                boolean isExpires = domainInfo.isCacheExpires();
                DNSLog.i("getIpFromCache isExpires : " + isExpires);
                if (isExpires) {
                    // With lazy load, stale IPs are returned so the caller gets an answer at once
                    // while a background refresh replaces them.
                    if (options.isUseLazyLoad()) {
                        return domainInfo;
                    } else {
                        return null;
                    }
                } else {
                    return domainInfo;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Resolves a batch of domains. Whitelisted ones use local DNS, cached ones are taken as is (no
     * expiry or empty-list check here), and the rest are resolved over the network. Result order
     * is whitelisted/cached entries in input order, then resolved ones: input [a cached, b
     * uncached, c cached] returns [a, c, b].
     */
    private List<DomainInfo> getMultDomainIpList(List<String> list, MultHttpDnsListener listener) {
        if (list == null || list.size() == 0) {
            return null;
        } else {
            // 初始化结果列表
            List<DomainInfo> result = new ArrayList<>();
            // 存储没有缓存的域名,准备手动添加本地ip
            List<String> needResolveList = new ArrayList<>();
            // cache hit, 存入没有命中的域名
            int length = list.size();
            for (int i = 0; i < length; i++) {
                String domain = list.get(i);
                DomainInfo domainInfo;
                // 在白名单中
                if (DNSConfig.isDomainInWhiteList(domain)) {
                    // Whitelisted domains skip the cache and HTTP DNS entirely and are not stored
                    // in the cache.
                    domainInfo = new DomainInfo();
                    domainInfo.setHost(domain);
                    List<String> localIps = LocalDNSUtil.getLocalDomainIp(domain);
                    domainInfo.setIps(localIps);
                    result.add(domainInfo);
                } else {
                    domainInfo = DNSConfig.getDomainInfoFromCache(modifyDomain(domain));
                    if (domainInfo != null) {
                        result.add(domainInfo);
                    } else {
                        // Stored with the scheme stripped because the response hosts are matched
                        // against these names below.
                        needResolveList.add(modifyDomain(domain));
                    }
                }
            }

            // 将当前网络需要刷新的域名并入解析
            List<String> adventDomain = getAdventDomain();
            // Advent domains ride along in the same request. Their results only refresh the cache
            // through `handlerMultiHttpDNS` and are not added to `result`.
            List<String> mergeList = new ArrayList<>(needResolveList);
            if (adventDomain != null && adventDomain.size() > 0) {
                mergeList.addAll(adventDomain);
            }

            // 发起网络请求
            List<DomainInfo> mergeResult = handlerMultiHttpDNS(mergeList);
            int mergeSize = mergeResult != null ? mergeResult.size() : 0;

            // 存储网络请求域名结果
            Map<String, DomainInfo> mapDomainInfo = new HashMap<>();
            if (mergeSize > 0) {
                for (int index = 0; index < mergeSize; index++) {
                    DomainInfo info = mergeResult.get(index);
                    if (info != null && !TextUtils.isEmpty(info.getHost())) {
                        // Keyed by the host the server returned, so a response host must equal the
                        // stripped request name to be matched.
                        mapDomainInfo.put(info.getHost(), info);
                    }
                }
            }

            // 整合结果
            int size = needResolveList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String host = needResolveList.get(i);
                    DomainInfo info = mapDomainInfo.get(host);
                    // Missing because the request was skipped (no server list, weak network,
                    // frozen) or the host was absent from the response.
                    if (info == null) {
                        // 真的失败, 本地兜底
                        info = new DomainInfo();
                        info.setHost(host);
                        info.setIps(LocalDNSUtil.getLocalDomainIp(host));
                    }

                    result.add(info);
                }
            }

            if (listener != null) {
                listener.onIpsParsed(result);
            }
            return result;
        }
    }

    /**
     * `size` is the number of leading entries to check and must not exceed `list.size()`.
     * Whitelisted domains are skipped; missing or expired ones are re-resolved in one request
     * whose result only fills the cache.
     */
    private void getPreLoadDomainListFromCache(int size, List<String> list) {
        if (list == null) {
            return;
        }

        if (list.size() == 0) {
            return;
        }
        // 筛选没有缓存成功的进行重试
        List<String> needReload = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String domain = list.get(i);
            if (!DNSConfig.isDomainInWhiteList(domain)) {
                // Looked up with the raw name, without `modifyDomain`.
                DomainInfo domainInfo = DNSConfig.getDomainInfoFromCache(domain);
                if (domainInfo == null || domainInfo.isCacheExpires()) {
                    needReload.add(domain);
                }
            }

        }

        DNSLog.i("getPreLoadDomainListFromCache : " + needReload.toString());
        handlerMultiHttpDNS(needReload);
    }

    /**
     * An HTTP attempt follows whenever the HTTPS attempt yields null or nothing. Both return null
     * when the shared gates (no server list, weak network, frozen) block them.
     */
    private List<DomainInfo> handlerMultiHttpDNS(List<String> list){
        // 先获取HTTPS结果
        List<DomainInfo> httpsResult = handlerMultiHttpDNS(list, true);
        if(httpsResult == null || httpsResult.size() == 0){
            // 获取HTTP结果
            return handlerMultiHttpDNS(list, false);
        }

        return  httpsResult;
    }

    private List<DomainInfo> handlerMultiHttpDNS(List<String> list, boolean isHttps) {
        if (list == null) {
            return null;
        } else if (list.size() < 1) {
            return null;
        }
        // 没有请求成功，不能发下个请求给httpdns
        if (!isServerRequestSuccess) {
            return null;
        }
        if (NetworkUtil.isWeakNetwork()) {
            return null;
        }
        // A failed request below calls `judgeFreeze` with the failure time, which can put requests
        // into this frozen state.
        if (FreezeManager.getInstance().isHttpDnsFrozen()) {
            return null;
        }

        // 拼接域名
        StringBuilder domains = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String domain = list.get(i);
            domains.append(modifyDomain(domain));
            domains.append(",");
        }
        String modifyDomain = domains.toString();
        if (TextUtils.isEmpty(modifyDomain)) {
            return null;
        }
        // 去掉结尾的逗号
        modifyDomain = modifyDomain.substring(0, modifyDomain.length() - 1);
        String url = getDnsRequestUrl(modifyDomain, false, options.isOpenScope(), isHttps);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        DNSLog.i("handlerMultiHttpDNS url : " + url);

        String protocol = isHttps ? "https://" : "http://";

        // 请求
        String hostUrl = protocol + url;
        // A null entity counts as a failed request.
        NAHttpEntity entity = RequestManager.getInstance().executeRequest(hostUrl, getDNSResolveRequestHeader(), listener);
        if (entity == null) {
            long ts = System.currentTimeMillis();
            FreezeManager.getInstance().judgeFreeze(ts);
            return null;
        }
        String response = entity.getResponse();
        // 解析
        List<DomainInfo> domainInfoList = DomainInfo.parseDomainInfoList(response);
        // 缓存
        Map<String, List<String>> analysisAllIps = new HashMap<>(LIST_INIT_COUNT);
        if (domainInfoList != null && domainInfoList.size() > 0) {

            for (DomainInfo domainInfo : domainInfoList) {

                if (domainInfo != null) {

                    // 判断是否需要merge
                    if (options.isDomainNeedMergeLocalDNS(domainInfo.getHost())) {
                        // For configured domains the local resolver's addresses are merged into
                        // this result before caching.
                        domainInfo.mergeLocalDNSResult();
                    }
                    // 设置缓存
                    setDomainCache(domainInfo);
                    // merge
                    analysisAllIps.put(domainInfo.getHost(), domainInfo.getIps());
                }
            }
        }

        // 回调
        if (listener != null) {
            // Reports the requested list, status code, raw body and host-to-IPs map of every
            // parsed entry.
            listener.requestSuccess(hostUrl, list.toString(), entity.getResponseCode(), response,
                    analysisAllIps);
        }

        return domainInfoList;
    }

    private void handlerServerListRequest() {
        // Both steps run in one pool task, so `preLoadDomain` sees the `isServerRequestSuccess`
        // value set by `serverListRequest`.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                serverListRequest();
                preLoadDomain();
            }
        });
    }

    /**
     * get server address from cache
     */
    private void loadServerAddress() {
        // The refresh time is written by `setServerListCache`; -1 means no server list has ever
        // been stored.
        long lastTime = SharedPreferencesHelper.getLong(context,
                "wangguanbu_service_config_sp",
                "server_refresh_time", -1);
        if (lastTime == -1) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Cached server addresses are only used when they are under six hours old; older ones are
        // left for `refreshServerList` to replace.
        if (currentTime - lastTime < REFRESH_TIME_GAP) {
            List<ServerAddress> cacheServerAddress = DNSCacheHelper.getInstance().queryServerData();
            DNSConfig.refreshServerAddresses(cacheServerAddress);
        }


    }

    /**
     * help modify domain, delete http:// or https://
     *
     * @param domain domain
     * @return modify domain
     */
    private String modifyDomain(String domain) {
        // Null or empty input yields null, and callers pass that on.
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        String result = domain;
        if (result.contains(HTTP)) {
            result = result.replace(HTTP, "");
        }
        if (result.contains(HTTPS)) {
            result = result.replace(HTTPS, "");
        }

        return result;
    }

    /**
     * pre load domain by hot name list
     */
    private void preLoadDomain() {
        // The list and its size are captured now; the pool task uses that size even if the list
        // changes later.
        final List<String> hotNameList = options.getHotNameList();
        if (hotNameList != null) {

            DNSLog.i("preLoadDomain hotNameList :  " + hotNameList.toString());
            final int size = hotNameList.size();
            if (size > 0) {
                // 添加到线程池
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh mode re-resolves every non-whitelisted hot name; otherwise only
                        // those missing or expired in the cache are resolved.
                        if (options.isRefreshHotDomainCache()) {
                            refreshPreLoadDomainList(size, hotNameList);
                        } else {// 设置优先使用本地缓存,没有缓存则请求httpdns
                            getPreLoadDomainListFromCache(size, hotNameList);
                        }
                    }
                });
            }
        }
    }

    /**
     * Ignores cache state and sends every non-whitelisted name among the first `size` entries in
     * one request; the results only update the cache.
     */
    private void refreshPreLoadDomainList(final int size, final List<String> list) {
        // 剔除白名单域名
        List<String> needReload = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String domain = list.get(i);
            if (!DNSConfig.isDomainInWhiteList(domain)) {
                needReload.add(domain);
            }
        }

        DNSLog.i("refreshPreLoadDomainList : " + needReload.toString());
        // 处理请求
        handlerMultiHttpDNS(needReload);
    }

    private void refreshServerList() {
        // 是否进行请求
        boolean isRequest = false;
        // 当前网络
        String refreshNetwork = NetworkUtil.getNetworkType();
        // 上次刷新的网络
        String lastRefreshNetwork = SharedPreferencesHelper.getString(context,
                "wangguanbu_service_config_sp",
                "server_refresh_network", "");
        // A network change only counts when both the current and the stored type are non-empty;
        // otherwise the six-hour rule decides.
        if (!TextUtils.isEmpty(refreshNetwork) && !TextUtils.isEmpty(lastRefreshNetwork)
                && !TextUtils.equals(refreshNetwork, lastRefreshNetwork)) {// 网络变了
            isRequest = true;
        } else {// 判断时间
            // 上次刷新时间
            long lastTime = SharedPreferencesHelper.getLong(context,
                    "wangguanbu_service_config_sp",
                    "server_refresh_time", -1);
            if (lastTime == -1) {
                isRequest = true;
            } else {
                long currentTime = System.currentTimeMillis();
                // 时间长度大于6小时，需要刷新
                if (currentTime - lastTime > REFRESH_TIME_GAP) {
                    isRequest = true;
                }
            }
        }

        // When no refresh is needed, the server addresses restored by `loadServerAddress` are
        // assumed usable and resolution is unblocked without a request.
        if (isRequest) {
            handlerServerListRequest();
        } else {
            isServerRequestSuccess = true;
            preLoadDomain();
        }
    }

    private void serverListRequest() {
        // https first, then http
        NAHttpEntity entity = null;

        // The session ID is regenerated after each attempt, as an MD5 of the device pseudo ID plus
        // the current time.
        entity = HttpUtil.httpRequestWithGet(getDnsServerListUrl(true), getGenericDnsRequestHeader(), listener);
        List<ServerAddress> serverAddressList = ServerAddress.parseServerAddressList(context, entity);
        // 重新生成sessionID
        mSessionID = MD5Util.getMD5(NAPhoneUtil.getUniquePsuedoID() + System.currentTimeMillis());

        // Falls back to HTTP only when HTTPS yields no parsed list (null); an empty list is kept.
        if (serverAddressList == null) {
            entity = HttpUtil.httpRequestWithGet(getDnsServerListUrl(false), getGenericDnsRequestHeader(),
                    listener);
            serverAddressList = ServerAddress.parseServerAddressList(context, entity);

            // 重新生成sessionID
            mSessionID = MD5Util.getMD5(NAPhoneUtil.getUniquePsuedoID() + System.currentTimeMillis());
        }


        // 设置缓存
        setServerListCache(serverAddressList);
        if (serverAddressList != null && serverAddressList.size() > 0) {
            isServerRequestSuccess = true;

            // A successful server list resets the freeze trigger time in `FreezeManager`.
            FreezeManager.getInstance().initTriggeredFreezeTime();
        } else {
            isServerRequestSuccess = false;
        }
    }

    private void setDomainCache(DomainInfo domainInfo) {
        if (domainInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(domainInfo.getHost())) {
            return;
        }
        // The cache owns this copy; the caller keeps the original.
        DomainInfo copy = new DomainInfo(domainInfo);
        // mem cache
        DNSConfig.addDomainCache(copy.getHost(), copy);
        // file cache
        if (context != null) {
            DNSCacheHelper.getInstance().addDomainInfo(copy.getHost(), copy);

        }

    }

    /**
     * The stored time and network type drive `loadServerAddress` and `refreshServerList` on the
     * next start; a null list leaves them unchanged.
     */
    private void setServerListCache(List<ServerAddress> list) {
        if (list == null) {
            return;
        }
        // 保存到sp
        SharedPreferencesHelper.saveLong(context,
                "wangguanbu_service_config_sp",
                "server_refresh_time", System.currentTimeMillis());
        SharedPreferencesHelper.saveString(context,
                "wangguanbu_service_config_sp",
                "server_refresh_network", NetworkUtil.getNetworkType());
        // mem cache
        DNSConfig.refreshServerAddresses(list);
        if (context != null) {
            // db
            DNSCacheHelper.getInstance().saveServerData(list);
            // The current session ID is persisted with the servers so `init` can restore it.
            DNSCacheHelper.getInstance().saveSessionID(mSessionID);
        }

    }

    /**
     * user can use this function to clear cache
     */
    public void clearDNSCache() {
        // mem cache
        DNSConfig.clearDomainCache();
        // file cache
        DNSCacheHelper.getInstance().clearIpCache();
    }

    /**
     * user can use this function to clear server cache
     */
    public void clearServerCache() {
        // mem cache
        DNSConfig.clearServerAddress();
        // file cache
        DNSCacheHelper.getInstance().clearServerCache();
    }

    /**
     * get application context
     *
     * @return ApplicationContext
     */
    public Context getContext() {
        // The application context stored by `init`; null before `init` or when it was given a null
        // context.
        return context;
    }

    /**
     * 根据ip获取对应的域名
     *
     * @param ip
     * @return
     */
    public Set<String> getDomainFromIp(String ip) {
        // Only the cache map for the current network type is searched. Each host whose
        // `DomainInfo` contains the IP is returned, and an empty set means no match or no map.
        String networkType = NetworkUtil.getNetworkType();
        Map<String, DomainInfo> cacheMap = (Map<String, DomainInfo>) DNSConfig.getCacheMap().get(networkType);
        Set<String> matchDomain = new HashSet<>(LIST_INIT_COUNT);
        if (cacheMap != null) {
            if (cacheMap.size() == 0) {
                return matchDomain;
            }
            Set<String> hostKeys = cacheMap.keySet();
            for (String host : hostKeys) {
                DomainInfo domainInfo = cacheMap.get(host);
                if (domainInfo != null) {
                    if (domainInfo.contains(ip)) {
                        matchDomain.add(domainInfo.getHost());
                    }
                }
            }
        }

        return matchDomain;
    }

    /**
     * async obtain domain ip, callback in other thread, not block main thread
     *
     * @param domain   domain
     * @param listener listener
     * @return local ip
     */
    public List<String> getIpListByAsync(final String domain, final SingleHttpDnsListener listener) {

        // Answered synchronously from the cache or local DNS, so the caller gets a value without
        // waiting for the network.
        List<String> cacheIpList = getCacheIpList(domain);

        // The background resolution runs every time, even on a cache hit, and its result goes to
        // the listener.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 有缓存需要重新解析
                getDomainServerIpList(domain, listener);
            }
        });

        return cacheIpList;
    }

    /**
     * mult domain request, return ip list
     *
     * @param domainList domain list
     * @param listener   listener
     * @return ip list
     */
    public List<DomainInfo> getMultIpsWithAsync(final List<String> domainList, final MultHttpDnsListener listener) {

        // Null or empty input returns null and schedules nothing.
        if (domainList == null || domainList.size() == 0) {
            return null;
        } else {

            int size = domainList.size();
            List<DomainInfo> localDomainList = new ArrayList<>(size);

            for (int i = 0; i < size; i++) {
                String domain = domainList.get(i);
                DomainInfo domainInfo = getIpFromCache(modifyDomain(modifyDomain(domain)));
                if (domainInfo == null) {
                    domainInfo = new DomainInfo();
                    // The host keeps the name as the caller passed it, scheme included.
                    domainInfo.setHost(domain);
                    domainInfo.setIps(LocalDNSUtil.getLocalDomainIp(modifyDomain(domain)));
                }
                localDomainList.add(domainInfo);
            }

            // 线程池中启动线程探测缓存过期域名
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The listener gets the full batch result from the background thread, which
                    // may differ from the list returned now.
                    getMultDomainIpList(domainList, listener);
                }
            });

            return localDomainList;
        }

    }

    /**
     * user can get current options from this function
     *
     * @return options
     */
    public DnsOptions getOptions() {
        if (options == null) {
            // Creates default options on first use, so calls made before `init` still have
            // options.
            options = DnsOptions.Builder.createSimpler();
        }
        return options;
    }

    /**
     * async obtain domain ip, callback in other thread, not block main thread
     *
     * @param domain   domain
     * @param listener listener
     * @return local ip
     */
    public String getSingleIpByAsync(final String domain, final SingleHttpDnsListener listener) {
        // 获取本地缓存
        List<String> cacheList = getCacheIpList(domain);
        // Null when neither the cache nor local DNS has an address.
        String cacheIp = null;
        if (cacheList != null && cacheList.size() > 0) {
            cacheIp = cacheList.get(0);
        }

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 有缓存需要重新解析
                getDomainServerIp(domain, listener);
            }
        });

        return cacheIp;
    }

    /**
     * Initialize the service with default options.
     *
     * @param context  context
     */
    public void init(Context context) {
        init(context, DnsOptions.Builder.createSimpler());
    }

    /**
     * Initialize the service.
     *
     * @param context  context
     * @param options configuration items
     */
    public void init(Context context, DnsOptions options) {
        // A null context makes `init` return without setting anything up, leaving the service
        // unusable.
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.options = options == null ? DnsOptions.Builder.createSimpler() : options;
        // 设置自定义sp
        ICustomerSp sp = this.options.getSp();
        if (sp != null) {
            SharedPreferenceProxy.setCustomerSp(sp);
        }

        // 没有自定义排序时，开启打分才使用默认排序
        if (this.options.getCustomSort() == null) {
            if (this.options.isOpenScore()) {
                ScoreSort.getInstance().init(context);
            }
        }

        monitor = new NetworkMonitor();
        monitor.start(context);

        // init db
        DNSCacheHelper.getInstance().init(context);

        // get ip cache from file and update cache
        DNSConfig.setDomainInfoCache(DNSCacheHelper.getInstance().queryAllDomainInfo());

        // session init
        mSessionID = DNSCacheHelper.getInstance().querySessionID();
        // get cache server address
        loadServerAddress();
        //refresh server list
        refreshServerList();
    }

    public void removeRequestStatusListener() {
        // Later requests run without callbacks; `setRequestStatusListener` ignores null, so this
        // is the only way to clear the listener.
        listener = null;
    }

    /**
     * user can update current options from this function
     *
     * @param options options
     */
    public void setOptions(DnsOptions options) {
        if (options != null) {
            // Null is ignored; the current options stay in place.
            this.options = options;
        }
    }

    /**
     * set listener to capture http request
     *
     * @param listener listener
     */
    public void setRequestStatusListener(RequestStatusListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * stop network change monitor
     */
    public void stopNetworkMonitor() {
        // `monitor` is only created by `init`, so this does nothing before it.
        if (monitor != null) {
            monitor.stop();
        }
    }

    /**
     * Updates the caches when the network type changes.
     */
    public void updateCached() {

        final String networkType = NetworkUtil.getNetworkType();

        // An empty type returns early and leaves `preNetworkType` unchanged.
        if (TextUtils.isEmpty(networkType)) {
            return;
        }

        if (networkType.equals(preNetworkType)) {
            return;
        }

        // The first change seen after start only records the network type, because `init` already
        // loaded the caches and servers. The flag is static, so this holds once for the process.
        if (isFirstStart) {
            isFirstStart = false;
        } else {
            DNSLog.i("networkType : " + networkType + "  preNetworkType : " + preNetworkType);


            // 返回要马上更新的域名列表
            final List<String> domainList = DNSConfig.updateWhenNetworkChange(networkType, preNetworkType, options);

            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The server list is fetched first so `isServerRequestSuccess` and the session
                    // ID are current before the domain request runs.
                    serverListRequest();
                    // 请求域名结果
                    handlerMultiHttpDNS(domainList);
                }
            });
        }

        // Recorded whether or not a refresh was started, so the same type reported again is a
        // no-op.
        preNetworkType = networkType;
    }
}
