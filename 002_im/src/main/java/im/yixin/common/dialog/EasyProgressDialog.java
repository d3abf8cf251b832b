/*
 * A full-screen dialog that inflates a progress layout and puts an optional message into the
 * TextView with id easy_progress_dialog_message. Each constructor stretches the window to match
 * parent in both dimensions and remembers the layout resource. The message is only stored until
 * onCreate inflates the layout, so a setMessage call after creation leaves the shown text
 * unchanged. show() does nothing when the Context is a finishing Activity.
 */
package im.yixin.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import im.yixin.common.util.ViewUtil;
import im.yixin.game.sdk.core.R;

public class EasyProgressDialog extends Dialog{
	
	private String message;
	
	public EasyProgressDialog(Context context) {
		// The default layout is looked up by name through ViewUtil when the dialog is constructed.
		this(context, android.R.style.Animation_Translucent, ViewUtil.getLayoutId("easy_progress_dialog"));
	}
	
	
	public EasyProgressDialog(Context context, int theme, int layoutRes){
		super(context, theme);
        this.context = context;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
		this.layoutRes = layoutRes;
	}
	
	
	public EasyProgressDialog(Context context, int layoutRes, String message){
		this(context, android.R.style.Animation_Translucent, layoutRes);
		setMessage(message);
	}
	
	public EasyProgressDialog(Context context, String message){
		this(context, android.R.style.Animation_Translucent, ViewUtil.getLayoutId("easy_progress_dialog"));
		setMessage(message);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		// A layout without this id is allowed; the message is then simply not shown.
		TextView messageView = (TextView) findViewById(R.id.easy_progress_dialog_message);
		if (messageView != null) {
			messageView.setText(message);
		}
	}


    private int layoutRes;

    /**
	 * 上下文
	 */
	private Context context;

	@Override
	public void show() {
        // A finishing Activity skips the show; any other Context type always reaches super.show().
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
		super.show();
	}
}
