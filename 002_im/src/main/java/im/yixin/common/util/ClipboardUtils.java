/*
 * Clipboard and clickable-text helpers. One builds a SpannableString with a coloured,
 * non-underlined clickable region. Another reads the clipboard as text. The third copies text and
 * shows a confirming toast, choosing the clipboard API by platform level.
 */
package im.yixin.common.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

public class ClipboardUtils {

	public static SpannableString createClickableSpan(final String whole, String part, final int color, final View.OnClickListener listener) {
		// Only the first occurrence of part is spanned, and part must occur in whole. For example,
		// "Agree to terms" with part "terms" gives start 9 and end 14.
		final int start = whole.indexOf(part);
		final int end = start + part.length();
		SpannableString spannable = new SpannableString(whole);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
				ds.setColor(color);
			}

			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		};
		// INCLUSIVE_EXCLUSIVE makes text inserted at the span's start join the span, while text
		// inserted at its end stays outside.
		spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	public static String getText(Context context) {
		ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboardManager != null) {
			CharSequence cs = clipboardManager.getText();
			if (cs != null) {
				return cs.toString();
			}
		}
		// Returns an empty string, not null, when the service or its text is missing.
		return "";
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copy(Context context, String text) {
		if (text == null) {
			return;
		}

		// API 11 added ClipData on android.content.ClipboardManager. Older devices fall back to
		// the text-only manager.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(null, text);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
		// The toast appears only after a non-null text has been copied.
		Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
	}

}
