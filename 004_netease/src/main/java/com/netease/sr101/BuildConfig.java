package com.netease.sr101;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
