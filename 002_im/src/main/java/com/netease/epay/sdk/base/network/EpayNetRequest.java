/*
 * Bundles a request address, an isHome flag, JSON parameters and an IParamsCallback; toString
 * returns only the address, which is null after the no-arg constructor.
 */
package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

public class EpayNetRequest {
    public String url;
    public boolean isHome;
    public JSONObject reqParams;
    public IParamsCallback preParamsRequestInit;

    public EpayNetRequest() {

    }

    public EpayNetRequest(String url, boolean isHome, JSONObject reqParams, IParamsCallback preParamsRequestInit) {
        this.url = url;
        this.isHome = isHome;
        this.reqParams = reqParams;
        this.preParamsRequestInit = preParamsRequestInit;
    }

    @Override
    public String toString() {
        return url;
    }
}
