/*
 * Records page views for the app. As an activity lifecycle callback it remembers the latest
 * created or resumed activity, while FragmentAgent's calls record which fragment of that activity
 * is showing. Each qualifying activity resume or fragment show runs trackScreen, which skips
 * disabled activities, builds screen name and title properties, lets a FragmentAutoTracker screen
 * add its URL, title and extra properties, and sends the event through DATracker. Activity and
 * fragment are held weakly, and lastScreenUrl carries the previous screen's URL into the next
 * event as its referrer.
 */
package com.netease.mobidroid.pageview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.Config;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.JsonPayloadBuilder;
import com.netease.mobidroid.log.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 负责上报 Activity Resume 事件
 *
 * Activity Resume 事件代表进入/重回（比如从后台）一个Activity展示界面
 *
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScreenTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak, so get() may return null once the activity is collected; getCurrentActivity callers
     * check for that.
     */
    private WeakReference currentActivity = new WeakReference(null);
    public static final String TAG = "DA.ScreenLifecycleCallbacks";

    /**
     * Overwritten on every FragmentAutoTracker screen even when its URL is null or empty, so such
     * a screen leaves no referrer for the next one.
     */
    private String lastScreenUrl;

    /**
     * Cleared on each activity resume and set by onFragmentShown; a live value switches
     * trackScreen to fragment mode.
     */
    private WeakReference currentFragment = new WeakReference(null);

    /**
     * Assigned only by init; null before that.
     */
    private static ScreenTracker instance;

    /**
     * Registering on the Application makes these callbacks fire for activities across the process,
     * not just the context passed in.
     */
    private ScreenTracker(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public static ScreenTracker getInstance() {
        return instance;
    }

    /**
     * Each call builds and registers a new tracker; getInstance returns only the latest one.
     */
    public static void init(Context context) {
        instance = new ScreenTracker(context);
    }

    private boolean isFragmentInActivity(Activity activity, Object fragment) {
        return isFragmentInActivity(fragment, activity);
    }

    private boolean isInCurrentActivity(Object fragment) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null)
            return false;
        return isFragmentInActivity(currentActivity, fragment);
    }

    /**
     * Matches on identity of the hosting activity, so a fragment whose getActivity() is null never
     * matches a live activity.
     */
    private boolean isFragmentInActivity(Object fragment, Activity activity) {
        if (fragment == null) return false;
        if (fragment instanceof android.app.Fragment
                && ((android.app.Fragment) fragment).getActivity() == activity) {
            return true;
        }
        if (fragment instanceof android.support.v4.app.Fragment
                && ((android.support.v4.app.Fragment) fragment).getActivity() == activity) {
            return true;
        }

        return false;
    }

    private void trackScreen(Activity activity)  {
        Object screen = activity;
        if (activity == null) {
            return;
        }
        // Nothing is sent while DATracker has no instance.
        DATracker tracker = DATracker.getInstance();
        if (tracker == null) {
            return;
        }

        // An entry equal to the activity's canonical class name suppresses page views for that
        // activity and for all of its fragments.
        for(String s : tracker.getDisabledActivity()) {
            if (s.equals(activity.getClass().getCanonicalName())) {
                return;
            }
        }

        if (Config.getInstance().isAutoTrackEnabled()) {
            Map<String, String> properties = new HashMap<>();
            String screenName = activity.getClass().getCanonicalName();
            // The activity title is the default; a FragmentAutoTracker screen with a non-empty
            // title replaces it below.
            properties.put("$screenTitle", activity.getTitle().toString());
            Object fragment = getCurrentFragment();
            // With a fragment current, the event is sent only if the activity opts in through
            // trackFragmentAsScreen; e.g. activity a.Main with fragment a.ListFrag gives
            // $screenName "a.Main/a.ListFrag", otherwise nothing is sent.
            if (fragment != null) {
                if (activity instanceof ActivityAutoTracker && ((ActivityAutoTracker)activity).trackFragmentAsScreen()) {
                    screenName += "/" + fragment.getClass().getCanonicalName();
                    screen = fragment;
                } else {
                    Logger.debug(TAG, String.format("Discards Fragment Screen: %s. Its activity does not enable it.", fragment));
                    return;
                }
            }
            properties.put("$screenName", screenName);

            // screen is the fragment in fragment mode and the activity otherwise, so either one
            // may implement FragmentAutoTracker.
            if (screen instanceof FragmentAutoTracker) {
                FragmentAutoTracker fragmentAutoTracker = (FragmentAutoTracker) screen;
                String sUrl = fragmentAutoTracker.getScreenUrl();
                String sTitle = fragmentAutoTracker.getScreenTitle();

                Map<String, String> trackProperties = fragmentAutoTracker.getTrackProperties();
                // The $referrer, $url and $screenTitle puts below come after this merge, so they
                // replace any same-named keys already in properties.
                if (trackProperties != null)
                    JsonPayloadBuilder.mergeMaps(trackProperties, properties, true);

                // The referrer is read before lastScreenUrl is overwritten; e.g. screens with URLs
                // u1 then u2 send u2's event with $referrer u1.
                if (!TextUtils.isEmpty(lastScreenUrl))
                    properties.put("$referrer", lastScreenUrl); // 上一个页面
                if (!TextUtils.isEmpty(sUrl))
                    properties.put("$url", sUrl);
                lastScreenUrl = sUrl;
                if (!TextUtils.isEmpty(sTitle)) {
                    properties.put("$screenTitle", sTitle);
                }
            }


            tracker.trackEvent("pv", "da_screen", 0, 0.0, 0.0, properties);
        }
    }


    public void setCurrentActivity(Activity activity) {
        // A null activity leaves the previous reference in place.
        if (activity != null) {
            currentActivity = new WeakReference(activity);
        }
    }

    public void onFragmentShown(android.app.Fragment fragment) {
        // A late callback from a fragment of an earlier activity fails this check and is ignored.
        if (!isInCurrentActivity(fragment)) {
            return;
        }
        // Set before trackScreen, which reads it back through getCurrentFragment to build the
        // fragment screen name.
        currentFragment = new WeakReference<>(fragment);
        trackScreen(getCurrentActivity());
    }

    public void onFragmentShown(android.support.v4.app.Fragment fragment) {
        if (!isInCurrentActivity(fragment)) {
            return;
        }
        currentFragment = new WeakReference<>(fragment);
        trackScreen(getCurrentActivity());
    }

    public Object getCurrentFragment() {
        return currentFragment.get();
    }

    public void onFragmentHidden(android.app.Fragment fragment) {

        if (!isInCurrentActivity(fragment)) {
            return;
        }
        // Because the reference is first pointed at this fragment, the comparison holds and
        // currentFragment ends empty whenever the hidden fragment belongs to the current activity.
        currentFragment = new WeakReference<>(fragment);
        if (fragment == getCurrentFragment())
            currentFragment.clear();
    }

    public void onFragmentHidden(android.support.v4.app.Fragment fragment) {
        if (!isInCurrentActivity(fragment)) {
            return;
        }
        currentFragment = new WeakReference<>(fragment);
        if (fragment == getCurrentFragment())
            currentFragment.clear();
    }

    public Activity getCurrentActivity() {
        return (Activity) currentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug("DA.AppState", "onActivityCreated " + activity.toString());
        // Also recorded on create, so isInCurrentActivity can match fragments of an activity that
        // is created but not yet resumed.
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug("DA.AppState", "onActivityDestroyed " + activity.toString());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug("DA.AppState", "onActivityPaused " + activity.toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug("DA.AppState", "onActivityResumed " + activity.toString());
        setCurrentActivity(activity);

        // After clearing, a plain activity reports itself; an activity tracking fragments as
        // screens sends nothing here and waits for onFragmentShown.
        currentFragment.clear();
        if (activity instanceof ActivityAutoTracker && ((ActivityAutoTracker)activity).trackFragmentAsScreen()) {

        } else {
            trackScreen(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug("DA.AppState", "onActivitySaveInstanceState " + activity.toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug("DA.AppState", "onActivityStarted " + activity.toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug("DA.AppState", "onActivityStopped " + activity.toString());
    }
}
