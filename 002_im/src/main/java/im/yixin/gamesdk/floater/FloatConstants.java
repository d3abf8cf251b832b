/*
 * Constant keys and page addresses used by the float window: cache keys under which float data is
 * stored, and the addresses of the "my" pages that the float panel opens.
 */
package im.yixin.gamesdk.floater;

public class FloatConstants {

    public interface CacheKeys {
        String INDEX_ACTIVITY = "float_index_activity";
        String MODULE_WEB_VIEW = "module_web_view";
        String USER_INFO = "user_info";
        String VIP_INFO = "vip_info";

        /**
         * 悬浮窗消息
         */
        String FLOAT_MESSAGES = "float_messages";
    }


    /**
     * Each entry is a full page address except STAR_SQUARE, which holds a bare key string.
     */
    public interface MyPageUrls {
        //我的VIP
        String MY_VIP_URL = "http://game.example/c/myvip";
        //我的礼券
        String MY_VOUCHER_URL = "https://game.example/sdk/aos/webview/#module=my-voucher&from=sdkView";
        //我的交易记录
        String MY_PAY_LOG_URL = "https://game.example/sdk/aos/webview/#module=my-pay-log";
        /**
         * 我的邀请码
         */
        String MY_INVITATION_URL = "https://game.example/sdk/aos/webview/#module=my-invitation-code&from=sdkView";

        /**
         * 我的活动
         */
        String ACTIVITY_LIST_URL = "https://game.example/sdk/aos/webview/#module=activity-list?target=my";
        /**
         * 我的礼包
         */
        String GIFT_LIST_URL= "https://game.example/sdk/aos/webview/#module=gift-list?type=gifts-my";
        String STAR_SQUARE = "star_square";
    }

}
