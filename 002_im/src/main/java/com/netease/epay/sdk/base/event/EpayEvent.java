package com.netease.epay.sdk.base.event;

/**
 * The result an EpayCallBack receives at the end of a flow.
 */
public class EpayEvent {
    public int biztype;
    public boolean isSucc;
    public String code;
    public String desp;
    public String quickPayId;
}
