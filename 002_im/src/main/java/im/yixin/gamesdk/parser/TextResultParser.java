/*
 * Returns the response string unchanged as the parsed result. handleResult defaults to true and
 * can be turned off through the constructor flag.
 */
package im.yixin.gamesdk.parser;

public class TextResultParser extends BaseResultParser<String> {

    private boolean handleResultFlag = true;

    public TextResultParser() {
    }

    public TextResultParser(boolean handleResultFlag) {
        this.handleResultFlag = handleResultFlag;
    }

    @Override
    public String parseResult(String json) throws Exception {
        return parseString(json);
    }

    public String parseString(String json) {
        return json;
    }

    @Override
    public boolean handleResult() {
        return handleResultFlag;
    }
}
