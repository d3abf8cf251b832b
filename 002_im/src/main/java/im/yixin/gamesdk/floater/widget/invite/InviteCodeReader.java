/*
 * Returns the text between the first pair of '#' in the host clipboard, matched non-greedily:
 * "join #AB12# now" gives "AB12". An empty clipboard, no match or any exception gives "", and so
 * does "##".
 */
package im.yixin.gamesdk.floater.widget.invite;

import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.util.ClipboardUtils;
import im.yixin.gamesdk.plugin.PluginHost;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteCodeReader {

    public static String readInviteCodeFromClipboard(){
        String clipText= ClipboardUtils.getText(PluginHost.getHostContext());
        Logger.log(InviteCodeReader.class,"clipText:"+clipText);
        if(TextUtils.isEmpty(clipText)){
            return "";
        }

        try {
            Pattern inviteCodePattern = Pattern.compile("#(.*?)#");
            Matcher matcher = inviteCodePattern.matcher(clipText);
            if(matcher.find()){
                return matcher.group(1);
            }
        } catch (Exception e) {
        }
        return "";
    }
}
