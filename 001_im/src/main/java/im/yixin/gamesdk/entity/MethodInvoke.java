/*
 * Pairs a result code with its message for log output; toString gives text such as
 * MethodInvoke{code='0', msg='ok'}.
 */
package im.yixin.gamesdk.entity;

/**
 * 回调结果的返回码及信息，用于日志输出
 */
public class MethodInvoke {

    public String code;
    public String msg;

    public MethodInvoke(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "MethodInvoke{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
