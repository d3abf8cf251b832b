/*
 * A Dialog that keeps its window width, height, animation, gravity and flags in fields and writes
 * them to the window in onStart, so setters take effect at the next start. On construction it
 * derives its width from the screen size and a resource ratio. show registers it in
 * DialogBuilder's static list, and an internal dismiss listener removes it again. A caller's
 * listener passed to setOnDismissListener is stored and called after that removal instead of
 * replacing it.
 */
package ray.toolkit.pocketx.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import ray.toolkit.pocketx.ResourceIds.StringRes2;
import ray.toolkit.pocketx.ResourceIds.StyleRes;
import ray.toolkit.pocketx.util.ActivityUtils;

/**
 * 描述：对话窗
 */
public class CustomDialog extends Dialog {
	private static final float DIM_AMOUNT = 0.6f;
	private int width;
	private int height;
	private int animation = StyleRes.DialogAnimation;
	private int gravity = Gravity.CENTER;
	private int flags = 0;
	
	private Context context;
	private DialogInterface.OnDismissListener dismissListener = null;
	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public CustomDialog(Context context) {
		super(context, StyleRes.CustomDialogBaseTheme);
		this.context = context;
		initWindow();
	}

	/**
	 * 使用指定主题构造对话窗
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initWindow();
	}

	private void initWindow() {
		computeSize();
		// 背景变暗
		flags = getWindow().getAttributes().flags;
		flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		// super is used because the overridden setOnDismissListener only stores the caller's
		// listener, which this listener then calls.
		super.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				DialogBuilder.removeDialog(CustomDialog.this);// 移除窗口
				if (dismissListener != null) {
					dismissListener.onDismiss(dialog);
				}
			}
		});

	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void computeSize() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		float ratio = 0.8f;
		try {
			String rs = getContext().getResources().getString(
					StringRes2.dialog_width_scale);
			// A missing resource or an unparsable value keeps 0.8; on a 1080x1920 screen that
			// gives min(1080,1920)*0.8 = 864 pixels.
			ratio = Float.valueOf(rs);
		} catch (Exception ex) {
			// 异常情况下，使用默认比例
		}
		width = (int) (Math.min(screenWidth, screenHeight) * ratio);
		// -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT.
		height = -2;// 由内容控制，而非固定值
	}

	public int getWidth2() {
		return width;
	}

	public void setWidthScale(float scale) {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Uses only the screen width, unlike computeSize, which uses the shorter side.
		this.width = (int) (screenWidth * scale);
	}

	public void setWidth(int w) {
		width = w;
	}

	/**
	 * 取消背景变暗
	 */
	public void setFocusable() {
		flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public void setHeight(int h) {
		height = h;
	}

	public void setAnimation(int animationId) {
		animation = animationId;
	}

	@Override
	public void dismiss() {
		// When the owning Activity is reported as finishing, nothing happens, so the dismiss
		// listener and the removal from DialogBuilder's list do not run.
		if(context instanceof Activity){
			if(ActivityUtils.isFinishing((Activity) context)){
				return;
			}
		}
		super.dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		params.windowAnimations = animation;
		params.gravity = gravity;
		// Overwrites all window flags with the stored copy, so a dim flag cleared by setFocusable
		// takes effect here.
		params.flags = flags;
		params.dimAmount = DIM_AMOUNT;// 背景变暗程度
		getWindow().setAttributes(params);
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}

	@Override
	public void show() {
		// If super.show throws, the exception is dropped and the dialog is not added to
		// DialogBuilder's list.
		try {
			super.show();
			DialogBuilder.addDialog(this);
		} catch (Exception e) {

		}
	}

}
