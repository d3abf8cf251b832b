/*
 * Reads the host's clipboard text and returns the first text found between a pair of '#' marks,
 * e.g. "abc#X1#def" gives "X1". It returns an empty string for empty clipboard text, for text with
 * no match, or when matching throws.
 */
package im.yixin.gamesdk.floater.widget.invite;

import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.util.SpannableUtil;
import im.yixin.gamesdk.bootstrap.SdkInitializer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 剪切板解析邀请码
 */
public class InviteCodeParser {
    public static String readInviteCode() {
        String clipTxt = SpannableUtil.readClipboardText(SdkInitializer.getHostContext());
        Logger.debug(InviteCodeParser.class, "clipText:" + clipTxt);
        String code = "";
        if (TextUtils.isEmpty(clipTxt)) {
            return code;
        }

        try {
            // The lazy group stops at the nearest '#', so "#a#b#" gives "a".
            Pattern p = Pattern.compile("#(.*?)#");
            Matcher m = p.matcher(clipTxt);
            if (m.find()) {
                code = m.group(1);
            }
        } catch (Exception e) {
            return code;
        }

        return code;
    }
}
