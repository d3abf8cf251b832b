/*
 * The host's receiver of a flow's end, which EpayHelper registers with ExitUtil.
 */
package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.event.EpayEvent;

public interface EpayCallBack {
    void result(EpayEvent event);
}
