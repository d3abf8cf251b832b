package com.dralato.release.service;

/** Stand-in for the release SDK's exit service: what a platform reports when the player confirmed leaving. */
public class ExitService {
    public interface GameExitListener {
        void exitSuccess();
    }
}
