/*
 * Turns a response string into a Boolean, mapping only the exact strings "true" and "false", with
 * false as the error result and handleResult reporting false.
 */
package im.yixin.gamesdk.f.parser;

import android.text.TextUtils;

public class BooleanParser extends BaseResultParser<Boolean> {

    @Override
    public Boolean errorResult() {
        return errorValue();
    }

    public Boolean errorValue() {
        return false;
    }

    @Override
    public Boolean parseResult(String json) throws Exception {
        return parseBoolean(json);
    }

    // Anything other than "true" or "false" counts as true
    public Boolean parseBoolean(String content) {
        // The match is case-sensitive, so "False", "TRUE" or null skip this branch and give true.
        if (TextUtils.equals(content, "true") || TextUtils.equals(content, "false")) {
            return Boolean.parseBoolean(content);
        }
        return true;
    }

    @Override
    public boolean handleResult() {
        return false;
    }
}
