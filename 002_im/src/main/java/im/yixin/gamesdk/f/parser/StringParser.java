package im.yixin.gamesdk.f.parser;

public class StringParser extends BaseResultParser<String> {

    /**
     * By default the body is returned untouched. Passing false makes the task unwrap the envelope
     * first.
     */
    private boolean handleResultFlag = true;

    public StringParser() {
    }

    public StringParser(boolean handleResultFlag) {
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
