package com.netease.epay.sdk.base.network;

/**
 * The fields every wallet server answer carries; "000000" is success.
 */
public class NewBaseResponse {
    public String retcode;
    public String retdesc;

    public NewBaseResponse() {
    }

    public NewBaseResponse(String retcode, String retdesc) {
        this.retcode = retcode;
        this.retdesc = retdesc;
    }

    public boolean isSuccess() {
        return "000000".equals(retcode);
    }
}
