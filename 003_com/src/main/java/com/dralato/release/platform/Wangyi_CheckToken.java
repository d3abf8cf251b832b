/*
 * Sends a POST to the platform3/wangyi/session endpoint with the app id, the platform id and the
 * caller's fields, and hands the reply to the given response handler. check is the only way in: it
 * builds the request and runs it on a new NetTask.
 */
package com.dralato.release.platform;

import com.dralato.release.api.Url;
import com.dralato.release.net.HttpEngine;
import com.dralato.release.net.IHttpResponse;
import com.dralato.release.net.NetTask;
import com.dralato.release.net.Request;
import com.dralato.release.net.StringRequest;
import com.dralato.release.util.SDKUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网易云校验 TOKEN
 * <p>
 * 描述 ：此服务接口为第三方提供网易通行证校验 token 的服务
 */

public class Wangyi_CheckToken extends StringRequest {


    /**
     * Filled once in the constructor and returned as is by getParams, so it is the exact body
     * sent.
     */
    private Map<String, String> paramMap = new HashMap<>();

    private Wangyi_CheckToken(BasePlatform platform, HashMap<String, String> param, IHttpResponse response) {
        paramMap.put("ygAppId", SDKUtils.getAppId(platform.getActivity()));
        paramMap.put("platformId", platform.getPlatformId());//平台id
        // Caller entries go in last, so a caller key named ygAppId or platformId replaces the
        // value put above.
        paramMap.putAll(param);
        setResponse(response);
    }

    /**
     * Each call makes a new request and a new NetTask, so calls never share state.
     */
    public static void check(BasePlatform platform, HashMap<String, String> param, IHttpResponse response) {
        Request request = new Wangyi_CheckToken(platform, param, response);
        NetTask task = new NetTask();
        task.execute(new Request[]{request});
    }

    @Override
    public String getUrl() {
        return Url.BASE_URL + "platform3/wangyi/session";
    }

    @Override
    public HttpEngine.Method getMethod() {
        return HttpEngine.Method.POST;
    }

    @Override
    public Map<String, String> getParams() {
        return paramMap;
    }
}
