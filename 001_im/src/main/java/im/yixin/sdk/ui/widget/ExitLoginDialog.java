/*
 * Shows a modal exit confirmation that the user cannot cancel, and reports the player's choice to
 * the SDK event listener. The style, the layout and both button views are looked up by resource
 * name through ResourceUtils, so those named resources must exist in the host app. onCreate sets
 * the layout before initView finds the buttons and initListener wires them.
 */
package im.yixin.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.ResourceUtils;

public class ExitLoginDialog extends Dialog {

    private Activity context;

    public ExitLoginDialog(Activity context) {
        super(context, ResourceUtils.getStyleId(context, "YxDialog.Common"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(context, "yixin_sdk_dialog_exit_game"));
        setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored, so the dialog closes only through dismiss calls in
        // this class.
        setCancelable(false);
        initView();
        initListener();
    }

    private void initListener() {
        sdk_tvbutton_exit_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing exit only notifies the listener; the dialog is not dismissed here.
                YxSdk.getInstance().getSdkEventListener().onExit("请关闭游戏");
            }
        });

        sdk_tvbutton_play_sometime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told about the cancel first, and then the dialog closes; this is
                // the only dismiss call in this class.
                YxSdk.getInstance().getSdkEventListener().onCancleExit("取消退出");
                dismiss();
            }
        });

    }

    private TextView sdk_tvbutton_exit_game;
    private TextView sdk_tvbutton_play_sometime;

    private void initView() {
        sdk_tvbutton_exit_game = (TextView) findViewById(ResourceUtils.getId(context, "yixin_sdk_tvbutton_exit_game"));
        sdk_tvbutton_play_sometime = (TextView) findViewById(ResourceUtils.getId(context, "yixin_sdk_tvbutton_play_sometime"));
    }
}
