/*
 * Defines the result codes the SDK reports to callers. Each ResultCode constant is declared with a
 * category number (0 common, 1 init, 2 auth, 3 pay, matching the CODE_TYPE constants), a string
 * code and a user-facing message, and the constructor keeps only code and message. Success uses
 * "200" with an empty message, and the failure codes run from "-400" to "-417" in declaration
 * order.
 */
package im.yixin.gamesdk.base;

/**
 * 游戏SDK返回码定义包装类.
 */
public class YXSDKCode {
    /**
     * 第一个参数为类型：0公共、1初始化、2认证、3支付
     */
    public enum ResultCode {
        /**
         * 成功
         */
        Success(0, "200", ""),
        /**
         * sdk未初始化
         */
        InitUnExec(1, "-400", "sdk未初始化，请先执行初始化"),
        /**
         * sdk初始化失败
         */
        InitFailure(1, "-401", "sdk初始化失败"),

        /**
         * 用户退出游戏失败
         */
        ExitFailure(1, "-402", "用户退出游戏失败"),

        /**
         * 用户不退出游戏
         */
        ExitAppFailure(1, "-403", "用户取消退出"),

        /**
         * 用户登录失败
         */
        LoginFailure(2, "-404", "用户登录失败"),
        /**
         * 用户取消登录
         */
        LoginCancel(2, "-405", "用户取消登录"),
        /**
         * 用户注销失败
         */
        LogoutFailure(2, "-406", "用户注销失败"),

        /**
         * 用户切换失败
         */
        SwitchFailure(2, "-407", "用户切换失败"),

        /**
         * 用户实名失败
         */
        VerifyFailure(2, "-408", "用户实名失败"),

        /**
         * 用户取消实名认证
         */
        VerifyCancel(2, "-409", "用户取消实名认证"),

        /**
         * 用户账号校验失败
         */
        AccountSyncFailure(2, "-410", "登录失败，用户信息校验失败"),

        /**
         * 用户未实名认证
         */
        LoginFailureVerify(2, "-411", "登录失败，用户未实名认证"),
        /**
         * 用户取消实名认证
         */
        LoginFailureCancelVerify(2, "-412", "登录失败，用户取消实名认证"),
        /**
         * 停新增
         */
        LoginFailureClose(2, "-413", "登录失败，停新增"),

        /**
         * 支付参数非法
         */
        PayFailure(3, "-414", "支付参数非法"),

        /**
         * 支付失败
         */
        PayChannelFailure(3, "-415", "支付失败"),

        /**
         * 停支付
         */
        PayFailureClose(3, "-416", "支付失败，停支付"),

        /**
         * 取消支付
         */
        PayCancel(3, "-417", "用户取消支付")
        ;

        /**
         * Codes are strings, not numbers; monitors pass code and message together, as in
         * notifyLoginFailure(InitUnExec.code, InitUnExec.message).
         */
        public String code;
        public String message;

        ResultCode(int type, String code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public final String toString() {
            return "ResultCode{" +
                    "code='" + code + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * 公共类型
     */
    public static final int CODE_TYPE_COMMON = 0;
    /**
     * 初始化类型
     */
    public static final int CODE_TYPE_INIT = 1;
    /**
     * 认证类型
     */
    public static final int CODE_TYPE_AUTH = 2;
    /**
     * 支付类型
     */
    public static final int CODE_TYPE_PAY = 3;

}
