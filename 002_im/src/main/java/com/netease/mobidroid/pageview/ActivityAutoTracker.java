package com.netease.mobidroid.pageview;

/**
 * Implemented by an activity whose fragments are reported as its screens (ScreenTracker).
 */
public interface ActivityAutoTracker {
    boolean trackFragmentAsScreen();
}
