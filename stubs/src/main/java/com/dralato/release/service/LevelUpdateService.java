package com.dralato.release.service;

/** Stand-in for the release SDK's level service: what a platform reports once a level-up is recorded. */
public class LevelUpdateService {
    public interface LevelUpdateListener {
        void LevelUpdateSuccess();
    }
}
