/*
 * Shows an upgrade prompt for a game package only when UpgradeChecker judges it newer than the
 * running client. start packs the force flag and the package into the intent, and onCreate reads
 * them back to build a non-cancelable alert. Its buttons either record a declined package or open
 * the package's URL.
 */
package im.yixin.gamesdk.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.web.UrlLauncher;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.cache.SdkPrefs;
import im.yixin.gamesdk.meta.YXGamePackage;
import im.yixin.gamesdk.plugin.PluginHost;
import org.joor.Reflect;

/**
 * 游戏强制更新或者游戏非强制更新的弹窗
 */

public class UpgradeActivity extends BaseActivity {

    public static final String EXTRA_UPGRADE_ACTION = "action";
    public static final String EXTRA_GAME_PACKAGE_INFO = "game_package_info";

    /**
     * 仅当需要升级时弹出升级弹窗
     */
    public static void start(Context context, final YXGamePackage gp) {
        // Returns before any activity is launched, so callers may call start unconditionally; gp
        // must be non-null.
        if (!UpgradeChecker.shouldUpgrade(gp)) {
            return;
        }
        Intent i = new Intent(context, UpgradeActivity.class);
        i.putExtra(EXTRA_UPGRADE_ACTION, gp.isForceUpgrade());
        i.putExtra(EXTRA_GAME_PACKAGE_INFO, gp);
        PluginHost.startActivity(context, i);
    }


    @Override
    protected int layout() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra means false, which gives the optional prompt with its cancel button.
        final boolean force = intent.getBooleanExtra(EXTRA_UPGRADE_ACTION, false);
        final YXGamePackage gamePackage = (YXGamePackage) intent.getSerializableExtra(EXTRA_GAME_PACKAGE_INFO);
        AlertDialog.Builder builder = DialogFactory.createAlertDialog(this);
        String msg = force ? "当前版本较旧，游戏已有重大更新，请更新到最新版本以更好体验游戏" : "您当前版本不是最新版本，建议更新到最新版本以更好体验游戏";
        builder.setMessage(msg);

        //非强制更新时才出现"取消"按钮
        if (!force) {
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Records the declined package's JSON in SdkPrefs before closing; the forced
                    // prompt has no such button, so nothing is recorded there.
                    SdkPrefs.setLastUpgradePackageInfo(gamePackage.getJson());
                    dialog.dismiss();
                    finish();
                }
            });
        }

        builder.setNegativeButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Neither dismisses nor finishes, so the prompt stays on screen after the URL
                // opens.
                UrlLauncher.openUrl(UpgradeActivity.this, gamePackage.getUrl());
            }
        });

        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        try {
            // 拦截按钮点击后的自动关闭消息，使弹窗保持显示
            Reflect.on((Handler) Reflect.on((Object) Reflect.on(dialog).get("mAlert")).get("mHandler")).set("mCallback", new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return msg.what == 1;
                }
            });
        } catch (Throwable t) {
            // ignore
        }
        dialog.show();
    }

}
