/*
 * A dialog button or control whose text and click listener can be set, and whose view can be laid
 * out.
 */
package ray.toolkit.pocketx.widgets.dialog;

import android.view.View;

/**
 * 对话窗项目视图，可以是按钮以及某些控件，用于统一处理样式
 */
public interface DialogItem {
	public void setTextRes(int textResId);

	public void setOnClickListener2(View.OnClickListener listener);

	public void setText2(CharSequence sequence);

	public View getView();
}
