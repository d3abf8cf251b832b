/*
 * Holds a request to the platform3/wangyi/wallow endpoint; the HTTP method comes from
 * StringRequest, since it is not overridden here. createParams builds the five fields this request
 * sends, and the caller runs the request on a NetTask.
 */
package com.dralato.release.platform;

import com.dralato.release.api.Url;
import com.dralato.release.net.IHttpResponse;
import com.dralato.release.net.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 网易云 WALLOW 判定
 * <p>
 * 描述 ：接口通过传入用户信息进行实名与防沉迷校验，同时获取登录 token
 */

public class Wangyi_Wallow extends StringRequest {

    private Map<String, String> paramMap;

    public Wangyi_Wallow(Map<String, String> param, IHttpResponse response) {
        // Keeps the caller's map itself, not a copy, so later changes to that map reach getParams.
        this.paramMap = param;
        setResponse(response);
    }

    /**
     * Builds a new map on each call, with null allowed as a value by HashMap.
     */
    public static Map<String, String> createParams(String ygAppId, String platformId, String uid, String gameId, String gameSecret) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ygAppId", ygAppId);
        paramMap.put("platformId", platformId);
        paramMap.put("uid", uid);
        paramMap.put("gameId", gameId);
        paramMap.put("gameSecret", gameSecret);
        return paramMap;
    }


    @Override
    public String getUrl() {
        return Url.BASE_URL + "platform3/wangyi/wallow";
    }

    @Override
    public Map<String, String> getParams() {
        return paramMap;
    }
}
