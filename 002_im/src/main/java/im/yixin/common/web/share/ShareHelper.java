/*
 * Shares text from a JSON request built by the page: ShareInfo.parse reads the target and content,
 * and share routes by target. `systemShare` opens the Android chooser; `wxFriend` copies the text
 * and opens the app with package `com.tencent.mm`; `yxFriend` and `yxLine` send it to an installed
 * `im.yixin` activity. Only the description is ever shared, and any other target, or unparseable
 * JSON, does nothing.
 */
package im.yixin.common.web.share;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.log.Logger;
import im.yixin.common.util.AppEnvironment;
import im.yixin.common.util.ClipboardUtils;
import im.yixin.common.util.ToastUtil2;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApiFactory;

import org.json.JSONObject;

public class ShareHelper {
    /**
     * A plain-text send intent carrying only the description; title, url and image fields are not
     * used. A null description yields an empty share.
     */
    private static Intent createTextIntent(ShareInfo shareInfo) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.content.description);
        intent.setType("text/plain");
        return intent;
    }

    private static void shareBySystem(Context context, ShareInfo shareInfo) {
        Intent intent = Intent.createChooser(createTextIntent(shareInfo), "分享至");

        // No chooser is started if createChooser returns null.
        if (null == intent) {
            return;
        }

        startIntent(context, intent);
    }
    public static void share(Context context, JSONObject jsonObject) {
        ShareInfo shareInfo = ShareInfo.parse(jsonObject);
        if (shareInfo == null) {
            return;
        }
        if (TextUtils.equals(shareInfo.platform, ShareInfo.SYSTEM_SHARE)) {
            shareBySystem(context, shareInfo);
        } else if (TextUtils.equals(shareInfo.platform, ShareInfo.WX_FRIEND)) {
            shareToWx(context, shareInfo);
        } else if (TextUtils.equals(shareInfo.platform, ShareInfo.YX_FRIEND) || TextUtils.equals(shareInfo.platform, ShareInfo.YX_LINE)) {
            shareToYx(context, shareInfo);
        }

    }

    private static void startIntent(Context mContext, Intent intent) {
        // NEW_TASK is added because the caller's context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private static void shareToWx(final Context context, final ShareInfo shareInfo) {
        // If the app is missing, a toast is shown and no dialog opens.
        if (!AppEnvironment.isPackageInstalled("com.tencent.mm")) {
            ToastUtil2.showToast(context, R.string.not_install_wx);
            return;
        }
        Logger.debug(ShareHelper.class, "share to wx");
        AlertDialog.Builder builder = DialogFactory.createAlertDialog(context);
        builder.setTitle("已为您生成专属邀请链接");
        builder.setMessage("已为您生成并复制专属邀请链接，快去微信分享给好友吧~ 点击「去微信粘贴」，选择微信好友，长按对话框选择「粘贴」将邀请链接发送给好友。");
        builder.setCancelable(true);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }

        });
        // The description reaches the clipboard only when the user confirms; then the app's
        // launcher screen opens and the user pastes manually.
        builder.setPositiveButton(R.string.go_to_wx_paste,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ClipboardUtils.copy(context, shareInfo.content.description);
                        Intent intent = new Intent();
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startIntent(context, intent);
                    }
                });
        final AlertDialog mDialog = builder.create();
        mDialog.show();
    }

    private static void shareToYx(Context context, ShareInfo shareInfo) {
        // If the app is missing, a toast is shown and no intent is sent.
        if (!YXGameApiFactory.get().isYXAppInstalled()) {
            ToastUtil2.showToast(context, R.string.not_install_yx);
            return;
        }
        Intent intent = createTextIntent(shareInfo);
        // `yxFriend` targets the session share screen; `yxLine` targets the feed share screen.
        intent.setClassName("im.yixin", TextUtils.equals(shareInfo.platform, ShareInfo.YX_FRIEND) ? "im.yixin.activity.share.ShareToSessionActivity" :
                "im.yixin.activity.share.ShareToSnsActivity");
        startIntent(context, intent);
    }
}
