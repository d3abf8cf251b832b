package im.yixin.gamesdk.base.intef;

import im.yixin.sdk.YxSdk;

/**
 * Api代理接口，供SubMonitor获取渠道Api，为使用渠道Api提供便利。
 */
public interface JFApiProxy {

    /**
     * 获取YxSdk，然后用户可以直接调用其API来发起请求
     */
    YxSdk getChannelApi();

    /**
     * 判断是否初始化完成
     *
     * @return api是否可用
     */
    boolean isReady();

}
