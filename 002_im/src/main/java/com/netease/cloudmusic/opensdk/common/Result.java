/*
 * Wraps an integer status that subclasses extend with payload data.
 */
package com.netease.cloudmusic.opensdk.common;

/**
 * result
 */
public class Result {

    public static final int STATUS_UNKNOWN_ERROR = 0;
    public static final int STATUS_CANCEL = -1;
    public static final int STATUS_OK = 1;

    private int status;

    /**
     * The status is stored unchecked, so values other than the three constants pass through
     * unchanged.
     */
    public Result(int status) {
        this.status = status;
    }

    /**
     * get status
     *
     * @return STATUS_UNKNOWN_ERROR/STATUS_CANCEL/STATUS_OK
     */
    public int getStatus() {
        return status;
    }
}
