/*
 * Shows a one-button prompt titled 提示 over the given Activity. Both public methods go through
 * alert and differ only in where the message comes from.
 */
package im.yixin.gamesdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import im.yixin.gamesdk.base.YXSDKCode;

/**
 * 登录过程中的提示框。提示框不可取消，结果只在点击确定后通过listener返回
 */
public class DialogHelper {

    /**
     * 渠道停新增，点击确定后重新登录
     */
    public static void alertLoginClose(Activity activity, DialogInterface.OnClickListener listener) {
        // The text is the fixed message of ResultCode.LoginFailureClose.
        alert(activity, YXSDKCode.ResultCode.LoginFailureClose.message, listener);
    }

    /**
     * 展示服务端返回的用户信息提示
     */
    public static void alertUserInfo(Activity activity, String message, DialogInterface.OnClickListener listener) {
        alert(activity, message, listener);
    }

    private static void alert(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", listener)
                .setCancelable(false)
                .show();
    }
}
