package im.yixin.open.sdk.util;

import org.apache.http.StatusLine;

/**
 * Stand-in (YX open SDK): an HTTP answer with a failing status.
 */
public class HttpCodeException extends Exception {

    private final StatusLine statusLine;

    public HttpCodeException(StatusLine statusLine) {
        super(String.valueOf(statusLine));
        this.statusLine = statusLine;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }
}
