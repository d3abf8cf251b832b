package com.dralato.release.service;

/** Stand-in for the release SDK's role-info service: what a platform reports once the role data is recorded. */
public class SetGameInfoService {
    public interface SetGameInfoListener {
        void onSuccess();
    }
}
