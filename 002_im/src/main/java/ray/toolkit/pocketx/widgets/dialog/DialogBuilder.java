/*
 * Collects dialog settings such as title, message, icon, buttons, an option list and a custom view
 * in fields, and build copies them into the views of an inflated frame layout inside a
 * CustomDialog created by the constructor. Setters that change the dialog window itself, such as
 * setAnimation or setWidth, act on that dialog at once; the rest only take effect when build runs.
 * Static state shared by every builder is the list of shown CustomDialogs, filled by
 * CustomDialog.show and emptied on dismiss; show2's Mode checks, dismissAll, dismissByTag and
 * findByTag all read it. Configure first, then call show2 or build.
 */
package ray.toolkit.pocketx.widgets.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.ResourceIds.DimenRes2;
import ray.toolkit.pocketx.ResourceIds.IdRes;
import ray.toolkit.pocketx.ResourceIds.LayoutRes2;
import ray.toolkit.pocketx.util.ArrayUtils;

/**
 * 对话窗构造器
 */
@SuppressLint("InflateParams")
public class DialogBuilder {
	public static boolean enabled = true;

	/**
	 * 显示对话窗前的流程控制方式
	 */
	public enum Mode {
		OnlyMe, // 如果已经显示则取消之前的对话窗，只显示自己
		RefusedIfShowing, // 如果已经显示则拒绝显示新的对话窗
		Cover, // 如果已经显示则覆盖
	}

	private static boolean initialized = false;
	/**
	 * Shared by all builders and dialogs, and touched by CustomDialog.show and by its dismiss
	 * listener, so it reflects the dialogs currently shown through this class.
	 */
	private static List<CustomDialog> dialogs = new ArrayList<CustomDialog>();
	/**
	 * Read only when each builder's mode field is initialized, so setDefaultMode affects only
	 * builders created afterwards.
	 */
	private static Mode defaultMode = Mode.Cover;

	private OnBuildListener buildListener;
	private OnDismissCallback dismissCallback;
	private Context context = null;
	private CustomDialog dialog = null;
	private View frameView = null;
	private LinearLayout defaultLayout = null;
	private FrameLayout customLayout = null;
	private LinearLayout buttonsLayout = null;
	/**
	 * Set to false by setOptions with no items; show2 then shows nothing.
	 */
	private boolean showable = true;
	private Mode mode = defaultMode;

	private String title = null;
	private String message = null;
	private Drawable icon = null;
	/**
	 * Negative means build leaves the frame's minimum height alone; setCustomView changes it to 0.
	 */
	private int minHeight = -1;
	private View customView = null;
	private View extraView = null;
	private ArrayList<DialogItem> buttons = null;
	private ListView optionList = null;

	/** 点击后关闭对话窗的id列表 */
	private int[] clickableIds;

	/**
	 * Boxed so that null means the message keeps the layout's own text color.
	 */
	private Integer messageColor;

	private boolean showClose;


	public static DialogItem createButton(Context context, String text,
			int layoutId) {
		// The layout is inflated without a parent; DialogItemView forwards text and clicks only if
		// the root view is a TextView.
		DialogItem item = new DialogItemView(LayoutInflater.from(context)
				.inflate(layoutId, null));
		item.setText2(text);
		return item;
	}

	public static void setDefaultMode(Mode mode) {
		defaultMode = mode;
	}

	public static void addDialog(CustomDialog dialog) {
		if(dialog!=null)
			dialogs.add(dialog);
	}

	/**
	 * 根据对话框标签取消对话框,使用标签标识对话框时使用此方法
	 */
	public static void dismissByTag(String... tags) {
		if (tags == null) {
			return;
		}
		// Matches are collected first because dismiss runs removeDialog, which would change the
		// list while it is being iterated.
		ArrayList<CustomDialog> list = new ArrayList<CustomDialog>();
		for (CustomDialog dialog : dialogs) {
			if (dialog.getTag() != null && ArrayUtils.contains(dialog.getTag(), tags)) {
				list.add(dialog);
			}
		}
		for (Dialog dialog : list) {
			dialog.dismiss();
		}
	}

	public static void removeDialog(CustomDialog dialog) {
		dialogs.remove(dialog);
	}

	/**
	 * 从最后显示的对话窗开始关闭，all为false时只关闭一个
	 */
	public static void dismissAll(boolean all) {
		try {
			while (dialogs.size() > 0) {
				// Entries are popped from the end; hidden ones are dropped without dismiss. With
				// all false and the list [A showing, B hidden], B is removed, A is dismissed, and
				// the loop stops.
				CustomDialog dialog = dialogs.remove(dialogs.size() - 1);
				if (dialog == null) {
					continue;
				} else if (dialog.isShowing()) {
					dialog.dismiss();
					if (!all) {
						break;
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	public DialogBuilder(Context context) {
		this(context, null);
	}

	public DialogBuilder(Context context, String tag) {
		initialized = false;
		this.context = context;
		initViews(tag);
	}

	private void initViews(String tag) {
		// 初始化对话窗
		dialog = new CustomDialog(context);
		dialog.setTag(tag);
		// 创建默认对话窗布局
		frameView = LayoutInflater.from(context).inflate(
				LayoutRes2.pocketx_dialog_frame, null);
		// The frame is at least as wide as the width the dialog computed from the screen.
		frameView.setMinimumWidth(dialog.getWidth2());

		// 属性布局
		defaultLayout = (LinearLayout) frameView
				.findViewById(IdRes.dialog_default_layout);
		customLayout = (FrameLayout) frameView
				.findViewById(IdRes.dialog_custom_layout);
		buttonsLayout = (LinearLayout) frameView
				.findViewById(IdRes.dialog_buttons_layout);

		buttons = new ArrayList<DialogItem>(2);
	}

	public static List<CustomDialog> getDialogs() {
		return dialogs;
	}

	/**
	 * 返回是否有对话窗仍然显示中
	 */
	public static boolean isAnyShowing() {
		for (Dialog item : dialogs) {
			if (item != null && item.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private void addButtons() {
		int distMargin = context.getResources().getDimensionPixelSize(
				DimenRes2.dialog_button_margin);
		for (int i = 0; i < buttons.size(); i++) {
			DialogItem item = buttons.get(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// Every button except the last gets a right margin, so the spacing only appears
			// between buttons.
			if (i != buttons.size() - 1) {
				params.rightMargin = distMargin;
			}

			// A button already in the row from an earlier build is taken out first, so a second
			// build does not add it twice.
			if (item.getView().getParent() == buttonsLayout) {
				buttonsLayout.removeView(item.getView());
			}
			buttonsLayout.addView(item.getView(), params);
		}
	}

	private DialogBuilder bindView(View view) {

		return this;
	}

	/**
	 * Copies the collected settings into the views and sets the content view. Buttons already in
	 * the button row are taken out and added again on each call.
	 */
	public CustomDialog build() {
		// Becomes true only if a title, message or icon is shown; only then is the default layout
		// made visible.
		boolean hasDefaultContent = false;

		// 标题
		if (!TextUtils.isEmpty(title)) {
			TextView txtTitle = (TextView) defaultLayout
					.findViewById(IdRes.dialog_title);
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(title);
			hasDefaultContent = true;
		}
		if (showClose) {
			View btnView = defaultLayout.findViewById(IdRes.dialog_close);
			btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			btnView.setVisibility(View.VISIBLE);
		}

		// 消息内容
		TextView messageText = null;
		// Unlike the title, which needs non-empty text, any non-null message shows the message
		// container.
		if (message != null) {
			messageText = (TextView) defaultLayout
					.findViewById(IdRes.dialog_message);

			// 自定义消息颜色
			if (messageColor != null) {
				messageText.setTextColor(messageColor);
			}

			messageText.setText(message);
			messageText.setMovementMethod(new ScrollingMovementMethod());// 可滚动显示

			defaultLayout.findViewById(IdRes.message_container).setVisibility(
					View.VISIBLE);
			hasDefaultContent = true;
		}

		// 消息左侧图片
		if (messageText != null && icon != null) {
			View iconView = defaultLayout.findViewById(IdRes.message_icon);
			iconView.setVisibility(View.VISIBLE);
			iconView.setBackgroundDrawable(icon);

			// 居左对齐
			messageText.setGravity(Gravity.LEFT);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) messageText.getLayoutParams();
			// A raw value of 10 pixels, not a dimension resource.
			lp.leftMargin = 10;

			hasDefaultContent = true;
		}

		// 选项列表
		if (optionList != null) {
			customLayout.removeAllViews();
			// The option list goes in as the custom view, which also resets minHeight to 0 and
			// replaces any view set with setCustomView.
			setCustomView(optionList);
		}

		// 默认提示布局,有数据时显示，否则隐藏，优化圆角显示
		if (hasDefaultContent) {
			defaultLayout.setVisibility(View.VISIBLE);
		}

		// 自定义视图
		if (customView != null) {
			// 监听点击退出对话窗
			if (clickableIds != null) {
				for (int id : clickableIds) {
					if (id == 0) {
						continue;
					}
					View view = customView.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
			}

			customLayout.removeAllViews();
			// MATCH_PARENT frame params replace any layout params the view had, including those
			// set by setOptions.
			customLayout.addView(customView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}

		// 扩展布局
		if (extraView != null) {
			// Added without clearing the layout, so it stacks on top of the custom view in the
			// FrameLayout.
			customLayout.addView(extraView);
		}

		// 按钮
		if (buttons.size() != 0) {
			addButtons();
		} else {
			buttonsLayout.setVisibility(View.GONE);
		}

		if (buildListener != null) {
			// Runs after all views are filled and before the content view is set, so the listener
			// can still change them.
			buildListener.onBuild(this);
		}
		if (minHeight >= 0) {
			frameView.setMinimumHeight(minHeight);
		}

		// The frame becomes the dialog's content here; CustomDialog.onStart later applies the
		// stored width and height.
		dialog.setContentView(frameView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	public DialogBuilder setAnimation(int anim) {
		dialog.setAnimation(anim);
		return this;
	}

	public DialogBuilder setHeight(int height) {
		dialog.setHeight(height);
		return this;
	}

	public DialogBuilder setWidth(int width) {
		// Adds 20 pixels: setWidth(300) stores a width of 320.
		dialog.setWidth(width + 20);
		return this;
	}

	public DialogBuilder setWidthScale(float scale) {
		dialog.setWidthScale(scale);
		return this;
	}

	public CustomDialog getDialog() {
		return dialog;
	}

	public ViewGroup getCustomLayout() {
		return customLayout;
	}

	/**
	 * 获取自定义布局的控件
	 */
	public <T extends View> T findView(int id) {
		// Needs a custom view to be set first, otherwise customView is null.
		return customView.findViewById(id);
	}

	public View getRootView() {
		return frameView;
	}

	public View getWindowDecorView() {
		return dialog.getWindow().getDecorView();
	}

	public View getCustomView() {
		return customView;
	}

	/**
	 * 取消对话窗背景变暗
	 */
	public DialogBuilder setFocusable() {
		dialog.setFocusable();
		return this;
	}

	public DialogBuilder addButton(int textRes, int layoutId,
			ButtonClickListener listener) {
		addButton(context.getString(textRes), layoutId, listener, null);
		return this;
	}

	/**
	 * tag 会设置到按钮视图上，可为null
	 */
	public DialogBuilder addButton(String text, int layoutId,
			final ButtonClickListener listener, final Object tag) {
		DialogItem button = createButton(context, text, layoutId);
		button.getView().setTag(tag);
		button.setOnClickListener2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null listener, or one returning false, closes the dialog; returning true keeps
				// it open.
				if (listener == null || !listener.onClick(v, DialogBuilder.this)) {
					dialog.dismiss();
				}
			}
		});
		buttons.add(button);
		return this;
	}

	public DialogBuilder addItem(DialogItem item) {
		// The item is added as given, with no click handling that closes the dialog.
		buttons.add(item);
		return this;
	}

	public DialogBuilder addPrimaryButton(String text,
			ButtonClickListener listener) {
		addPrimaryButton(text, listener, null);
		return this;
	}

	public DialogBuilder addPrimaryButton(String text,
			ButtonClickListener listener, Object tag) {
		addButton(text, LayoutRes2.dialog_primary_button, listener, tag);
		return this;
	}

	public DialogBuilder addSecondaryButton(String text,
			ButtonClickListener listener) {
		addSecondaryButton(text, listener, null);
		return this;
	}

	public DialogBuilder addSecondaryButton(String text,
			ButtonClickListener listener, Object tag) {
		addButton(text, LayoutRes2.dialog_secondary_button, listener, tag);
		return this;
	}

	/**
	 * 设置是否允许取消对话窗
	 */
	public DialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	/**
	 * 设置对话窗最小高度
	 */
	public DialogBuilder setMinHeight(int height) {
		this.minHeight = height;
		return this;
	}

	private DialogBuilder resetMinHeight(int height) {
		setMinHeight(0);
		return this;
	}

	/**
	 * 设置点击后关闭对话窗的视图id
	 */
	public DialogBuilder setClickableIds(int... ids) {
		this.clickableIds = ids;
		return this;
	}

	/**
	 * 处理返回键的时候使用同一种逻辑
	 */
	public DialogBuilder setOnDismissListener(
			DialogInterface.OnDismissListener dismissListener) {
		// Replaces any listener set earlier, including the one installed by setOnDismissCallback,
		// because both end in the same dialog setter.
		dialog.setOnDismissListener(dismissListener);
		return this;
	}

	/**
	 * 对话窗消失的回调，流程控制 使用当前builder，而非dialog
	 */
	public DialogBuilder setOnDismissCallback(
			final OnDismissCallback dismissCallback) {
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissCallback != null) {
					dismissCallback.onDismiss(DialogBuilder.this);
				}
			}
		});
		return this;
	}

	/**
	 * 设置显示方式
	 */
	public DialogBuilder setMode(Mode mode) {
		this.mode = mode;
		return this;
	}

	/**
	 * 设置清单选择列表，为空时对话窗不显示
	 */
	public DialogBuilder setOptions(String[] items,
			OptionClickListener outerListener) {
		// Null or empty items set showable to false, so show2 shows nothing.
		if (items == null || items.length == 0) {
			showable = false;
			return this;
		}
		optionList = (ListView) LayoutInflater.from(context).inflate(
				LayoutRes2.dialog_option_list, (ViewGroup) frameView, false);
		optionList.setAdapter(new OptionAdapter(items));
		// An OptionClickListener first closes the topmost dialog and then calls onOptionClick.
		optionList.setOnItemClickListener(outerListener);
		optionList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return this;
	}

	public DialogBuilder setTag2(String tag) {
		dialog.setTag(tag);
		return this;
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogBuilder setTitleRes(int resId) {
		title = context.getString(resId);
		return this;
	}

	public String getTitle() {
		return title;
	}

	public DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public DialogBuilder setMessageRes(int messageRes) {
		this.message = context.getString(messageRes);
		return this;
	}

	public DialogBuilder setIcon(Bitmap icon) {
		if (icon != null) {
			// A null bitmap leaves any icon set earlier in place.
			this.icon = new BitmapDrawable(context.getResources(), icon);
		}
		return this;
	}

	public DialogBuilder setIconRes(int resid) {
		this.icon = context.getResources().getDrawable(resid);
		return this;
	}

	/**
	 * 设置自定义界面
	 */
	public DialogBuilder setCustomView(View view) {
		this.customView = view;
		// Setting a custom view also sets minHeight to 0, so build applies a zero minimum height
		// unless setMinHeight is called afterwards.
		setMinHeight(0);
		return this;
	}

	public DialogBuilder setCustomViewRes(int id) {
		setCustomView(LayoutInflater.from(context).inflate(id, null));
		return this;
	}

	public DialogBuilder setExtraView(View view) {
		this.extraView = view;
		return this;
	}

	public DialogBuilder setMessageColor(int color) {
		messageColor = color;
		return this;
	}

	public DialogBuilder setOnBuildListener(OnBuildListener listener) {
		buildListener = listener;
		return this;
	}

	public DialogBuilder setShowClose() {
		showClose = true;
		return this;
	}

	/**
	 * 清除背景
	 */
	public DialogBuilder clearBackground() {
		// Color 0 is fully transparent.
		frameView.setBackgroundColor(0);
		return this;
	}

	/**
	 * 隐藏底部按钮区域
	 */
	public void hideButtons() {
		buttonsLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示底部按钮区域
	 */
	public void showButtons() {
		buttonsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示对话窗口
	 */
	public void show2() {
		if (showable) {

			// Cover, the default mode, has no case here and always shows. OnlyMe first closes
			// every shown dialog, and RefusedIfShowing returns while any dialog in the list is
			// showing.
			switch (mode) {
			case OnlyMe:
				if (isAnyShowing()) {
					dismissAll(true);
				}
				break;
			case RefusedIfShowing:
				if (isAnyShowing()) {
					return;
				}
				break;
			}
			// build runs on each call, so the settings are copied into the views again every time.
			build().show();
		}
	}

	public static Dialog findByTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return null;
		}
		if (dialogs != null) {
			for (CustomDialog dialog : dialogs) {
				// Returns the first registered dialog with an equal tag; null or empty tags match
				// nothing.
				if (tag.equals(dialog.getTag())) {
					return dialog;
				}
			}
		}
		return null;
	}

	public void dismiss() {
		// Closes the most recently registered showing dialog, which may belong to another builder.
		dismissAll(false);
	}

	/**
	 * 构建对话窗时回调，可对视图做自定义处理
	 */
	public interface OnBuildListener {
		public void onBuild(DialogBuilder builder);
	}

	/**
	 * 按钮点击事件，返回true则不关闭对话窗
	 */
	public interface ButtonClickListener {

		public boolean onClick(View v, DialogBuilder builder);
	}

	public static abstract class OptionClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The topmost showing dialog is closed before the callback, and the callback's return
			// value is not used.
			dismissAll(false);
			onOptionClick(parent, view, position);
		}

		/**
		 * 选项被点击时回调，调用前已关闭最上层的对话窗
		 */
		public abstract boolean onOptionClick(AdapterView<?> parent, View view,
				int position);
	}

	public static interface OnDismissCallback {
		public void onDismiss(DialogBuilder builder);
	}

	/**
	 * 选项列表适配器
	 */
	private class OptionAdapter extends BaseAdapter {
		private String[] items;

		public OptionAdapter(String items[]) {
			this.items = items;
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						LayoutRes2.dialog_option_row, parent, false);
			}

			// The row layout's root must be a TextView for this cast.
			TextView text = (TextView) convertView;
			// Appending an empty string turns the item into text, and a null item into "null".
			text.setText(getItem(position) + "");
			return convertView;
		}
	}

}
