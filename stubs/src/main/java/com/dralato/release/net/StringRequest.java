package com.dralato.release.net;

/** Stand-in for the release SDK's request whose answer is handed on as text; sent as a form POST unless it says otherwise. */
public abstract class StringRequest extends Request {
    @Override
    public HttpEngine.Method getMethod() {
        return HttpEngine.Method.POST;
    }
}
