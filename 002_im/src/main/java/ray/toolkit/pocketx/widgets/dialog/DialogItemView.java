/*
 * Wraps an object that is either a TextView or another DialogItem and forwards text and click
 * calls by checking its type. Calls on any other object are ignored. getView returns the object
 * itself when it is a View, and otherwise asks the nested item for its view.
 */
package ray.toolkit.pocketx.widgets.dialog;

import android.view.View;
import android.widget.TextView;

/**
 * 对话窗项目视图
 */
public class DialogItemView implements DialogItem {
	private Object view;

	public DialogItemView(Object view) {
		this.view = view;
	}

	@Override
	public void setTextRes(int textResId) {
		// The TextView check comes first, so an object that is both a TextView and a DialogItem is
		// handled as a TextView.
		if (view instanceof TextView) {
			((TextView) view).setText(textResId);
		} else if (view instanceof DialogItem) {
			((DialogItem) view).setTextRes(textResId);
		}
	}

	@Override
	public void setOnClickListener2(View.OnClickListener listener) {
		if (view instanceof TextView) {
			((TextView) view).setOnClickListener(listener);
		} else if (view instanceof DialogItem) {
			((DialogItem) view).setOnClickListener2(listener);
		}
	}

	@Override
	public void setText2(CharSequence sequence) {
		if (view instanceof TextView) {
			((TextView) view).setText(sequence);
		} else if (view instanceof DialogItem) {
			((DialogItem) view).setText2(sequence);
		}
	}

	@Override
	public View getView() {
		// A nested DialogItem that is not a View supplies its own view.
		if (!(view instanceof View) && view instanceof DialogItem) {
			return ((DialogItem) view).getView();
		}
		// An object that is neither a View nor a DialogItem fails this cast.
		return (View) view;
	}
}
