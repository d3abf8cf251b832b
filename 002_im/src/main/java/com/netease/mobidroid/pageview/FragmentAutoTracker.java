package com.netease.mobidroid.pageview;

import java.util.Map;

/**
 * Implemented by a screen (activity or fragment) that names its own URL, title and extra properties
 * for its page view (ScreenTracker).
 */
public interface FragmentAutoTracker {
    String getScreenUrl();

    String getScreenTitle();

    Map<String, String> getTrackProperties();
}
