package com.netease.epay.sdk.model;

import org.json.JSONObject;

/**
 * The merchant-wallet strategy of an order (what part the merchant's wallet pays), sent as the
 * server gave it.
 */
public class MerChantEwalletObj {
    public JSONObject strategy;

    public JSONObject toJson() {
        return strategy;
    }
}
