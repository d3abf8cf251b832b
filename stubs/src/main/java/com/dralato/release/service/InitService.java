package com.dralato.release.service;

/** Stand-in for the release SDK's init service: what a platform reports when its SDK has (or has not) started. */
public class InitService {
    public interface GameInitListener {
        void initSuccess(boolean restart, Object data);

        void initFail(String message);
    }
}
