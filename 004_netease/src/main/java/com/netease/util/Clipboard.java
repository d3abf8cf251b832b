/*
 * Reads and writes plain-text clipboard contents through static methods. It chooses the
 * ClipboardManager API by SDK level: the content-based manager on Honeycomb (API 11) and later,
 * the older text-only one before that. init must run first. Until then setText and clean do
 * nothing and getText returns "", because each one checks its manager for null. The @TargetApi(11)
 * annotations quiet lint, because the newer calls only run behind the runtime version checks.
 */
package com.netease.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class Clipboard
{
    static private ClipboardManager clipboardManagerContent = null;
    static private android.text.ClipboardManager clipboardManagerText = null;

    /**
     * Stores just one of the two managers, chosen by the device's SDK level.
     */
    @TargetApi(11)
    static public void init(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            clipboardManagerContent = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        else
        {
            // Gingerbread and earlier
            clipboardManagerText = (android.text.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    @TargetApi(11)
    static public void setText(String text)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if (    clipboardManagerContent != null )
            {
                // "text" is the clip's description label; only the content string is meant to be
                // read back.
                ClipData clip = ClipData.newPlainText("text", text);
                clipboardManagerContent.setPrimaryClip(clip);
            }
        }
        else
        {
            // Gingerbread and earlier
            if (    clipboardManagerText != null )
            {
                clipboardManagerText.setText(text);
            }
        }
    }

    @TargetApi(11)
    static public String getText()
    {
        // Stays "" when no manager is set, the clipboard is empty, or the first item has no text.
        String text = "";

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                if (    clipboardManagerContent != null &&
                        clipboardManagerContent.hasPrimaryClip() )
                {
                    // Only the first item of the clip is read.
                    ClipData.Item item = clipboardManagerContent.getPrimaryClip().getItemAt( 0 );
                    if (item.getText() != null)
                    {
                        text = item.getText().toString();
                    }
                }
            }
            else
            {
                // Gingerbread and earlier
                if (    clipboardManagerText != null &&
                        clipboardManagerText.hasText() )    
                {
                    text = clipboardManagerText.getText().toString();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception is printed and turned into "" instead of reaching the caller.
            e.printStackTrace();
            text = "";
        }

        return text;
    }

    @TargetApi(11)
    static public void clean()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if (clipboardManagerContent != null)
            {
                // Clears by setting an empty clip, so hasPrimaryClip can still be true and getText
                // then returns "".
                ClipData clip = ClipData.newPlainText(null, "");
                clipboardManagerContent.setPrimaryClip(clip);
            }
        }
        else
        {
            // Gingerbread and earlier
            if (clipboardManagerText != null)
            {
                // The legacy manager is cleared by setting null text.
                clipboardManagerText.setText(null);
            }
        }
    }
}
