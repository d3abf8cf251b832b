package com.dralato.release.service;

/** Stand-in for the release SDK's logout service: what a platform reports when the account is logged out. */
public class LogOutService {
    public interface GameLogoutListener {
        void logoutSuccess();
    }
}
