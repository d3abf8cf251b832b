/*
 * A runtime exception that carries a type and a numeric code for SDK failures. The type constants
 * occupy the top three bits of an int, and URSCodeSpec packs a type and a code into one value or
 * splits them apart. from maps common URL, encoding, socket, SSL, HTTP, JSON and SDK exceptions to
 * fixed codes and types, and passes an existing URSException through. toString prints the type
 * name, code, message and optional tag.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.library.exception.CryptoException;
import com.netease.loginapi.library.exception.ParamTypeException;
import com.netease.loginapi.util.json.JsonException;
import com.netease.urs.android.http.HttpException;
import com.netease.urs.android.http.UrlException;
import com.netease.urs.android.http.utils.parameter.ParameterException;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

public class URSException extends RuntimeException {

    public static class URSCodeSpec {

        /**
         * Bits 29 to 31 hold the type and bits 0 to 28 hold the code, so TYPE_MASK is 0xE0000000.
         */
        private static final int TYPE_SHIFT = 29;
        private static final int TYPE_MASK = (0x7 << TYPE_SHIFT);

        /**
         * 从完整的错误码中获取错误码CODE
         */
        public static int getCode(int codespec) {
            return codespec & ~TYPE_MASK;
        }

        /**
         * 从完整的错误码中获取错误码TYPE
         */
        public static int getType(int codespec) {
            return codespec & TYPE_MASK;
        }

        /**
         * 组装错误码TYPE与CODE，形成完整的错误码
         */
        public static int makeCode(int type, int code) {
            // Example: makeCode(IO_EXCEPTION, 1001) gives 0x40000000 | 1001, getCode of that
            // returns 1001, and getType returns IO_EXCEPTION. Code bits above bit 28 are dropped.
            return (type & TYPE_MASK) | (code & ~TYPE_MASK);
        }

    }

    /**
     * These are already shifted, so they can go straight into makeCode or be compared with getType
     * results.
     */
    public static final int RUNTIME_EXCEPTION = (0x1 << URSCodeSpec.TYPE_SHIFT);
    public static final int IO_EXCEPTION = (0x2 << URSCodeSpec.TYPE_SHIFT);
    public static final int BUSINESS_EXCEPTION = (0x3 << URSCodeSpec.TYPE_SHIFT);

    private int codeType;
    private int code;

    private Object tag;

    private Object exposedErrorResponse;

    /**
     * Expects the shifted constants; an unshifted value such as 1 gives an empty string.
     */
    public static String typeDescription(int type) {
        switch (type) {
            case RUNTIME_EXCEPTION:
                return "RUNTIME_EXCEPTION";
            case IO_EXCEPTION:
                return "IO_EXCEPTION";
            case BUSINESS_EXCEPTION:
                return "BUSINESS_EXCEPTION";
            default:
                return "";
        }
    }

    public static String codeSpecToString(int type, int code) {
        StringBuilder sb = new StringBuilder();
        sb.append("CodeSpec: ");
        sb.append(typeDescription(type));
        sb.append(" ");
        sb.append(code);
        return sb.toString();
    }

    public URSException(int type, int code, String detailMessage) {
        super(detailMessage);
        this.codeType = type;
        this.code = code;
    }

    public URSException(int type, int code, Throwable throwable) {
        super(throwable);
        this.codeType = type;
        this.code = code;
    }

    public static URSException ofRuntime(int code, String detailMessage) {
        return new URSException(RUNTIME_EXCEPTION, code, detailMessage);
    }

    public static URSException ofIO(int code, String detailMessage) {
        return new URSException(IO_EXCEPTION, code, detailMessage);
    }

    public static URSException ofBisuness(int code, String detailMessage) {
        return new URSException(BUSINESS_EXCEPTION, code, detailMessage);
    }

    public static URSException from(Throwable e) {
        // A ParameterException is unwrapped to its cause first, so the cause decides the mapping;
        // without a cause it falls through to the default.
        if ((e instanceof ParameterException)) {
            ParameterException ne = (ParameterException) e;
            if (ne.getCause() != null) {
                e = ne.getCause();
            }
        }
        // Anything unmatched gets RUNTIME_EXCEPTION with code -1. Socket, timeout, HTTP and SSL
        // failures also keep RUNTIME_EXCEPTION, while URL, encoding, JSON, parameter-type and
        // crypto failures become IO_EXCEPTION.
        int code = -1;
        int type = RUNTIME_EXCEPTION;
        if ((e instanceof MalformedURLException) || (e instanceof UrlException)) {
            code = 1001;
            type = IO_EXCEPTION;
        } else if ((e instanceof UnsupportedEncodingException)) {
            code = 1002;
            type = IO_EXCEPTION;
        } else if ((e instanceof SocketException)) {
            code = 2005;
            // ConnectException is a SocketException subclass, so it is checked inside this branch
            // and gets 2004 instead of 2005.
            if ((e instanceof ConnectException)) {
                code = 2004;
            }
        } else if ((e instanceof SocketTimeoutException)) {
            code = 2003;
        } else if ((e instanceof JsonException)) {
            code = 1004;
            type = IO_EXCEPTION;
        } else if ((e instanceof HttpException)) {
            code = 2010;
        } else if ((e instanceof SSLException)) {
            code = 2011;
            // The three SSL subclasses refine the general 2011 to 2012, 2013 or 2014.
            if ((e instanceof SSLProtocolException)) {
                code = 2012;
            } else if ((e instanceof SSLHandshakeException)) {
                code = 2013;
            } else if ((e instanceof SSLPeerUnverifiedException)) {
                code = 2014;
            }
        } else {
            if ((e instanceof ParamTypeException)) {
                code = 1006;
                type = IO_EXCEPTION;
            } else if ((e instanceof CryptoException)) {
                code = 1007;
                type = IO_EXCEPTION;
            } else {
                // An existing URSException is returned as is instead of being wrapped, so it keeps
                // its own type and code.
                if ((e instanceof URSException)) {
                    return (URSException) e;
                }
                // UnknownHostException is not a SocketException, so it reaches this point and gets
                // code 2006.
                if ((e instanceof UnknownHostException)) {
                    code = 2006;
                }
            }
        }
        return new URSException(type, code, e);
    }

    public static void throwError(Throwable e) throws URSException {
        throw from(e);
    }

    public int getCode() {
        return this.code;
    }

    public Object getExposedErrorResponse() {
        return this.exposedErrorResponse;
    }

    @Override
    public String getLocalizedMessage() {
        // Never returns null, so callers can concatenate or compare messages without a null check.
        return super.getLocalizedMessage() == null ? "" : super.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        return super.getMessage() == null ? "" : super.getMessage();
    }

    public Object getTag() {
        return this.tag;
    }

    public int getType() {
        return this.codeType;
    }

    public void setExposedErrorResponse(Object object) {
        this.exposedErrorResponse = object;
    }

    /**
     * Returns this so that a tag can be set in the same expression that builds or throws the
     * exception.
     */
    public URSException setTag(Object object) {
        this.tag = object;
        return this;
    }

    @Override
    public String toString() {
        // Produces text such as "[CodeSpec: IO_EXCEPTION 1001]bad url Tag:x", where the tag part
        // appears only when a tag is set.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(codeSpecToString(getType(), getCode()));
        sb.append("]");
        sb.append(getMessage());
        if (tag != null) {
            sb.append(" Tag:" + tag);
        }
        return sb.toString();
    }
}
