/*
 * Static entry points called from fragment lifecycle hooks (resume, pause, user-visible-hint and
 * hidden changes) for both framework and support-library fragments. Each call filters the fragment
 * through isTrackable and forwards it to the ScreenTracker singleton as shown or hidden; all
 * page-view state lives there. ScreenTracker.init must run first, since getInstance returns null
 * until then and these calls would fail dereferencing it.
 */
package com.netease.mobidroid.pageview;

import android.os.Build;

import com.netease.mobidroid.log.Logger;

/**
 * Agent for tracking Fragment lifecycle
 */

public class FragmentAgent {
    private static final String AGENT_TAG = "DA.FragmentAgent";

    private static final String LIFECYCLE_TAG = "DA.FragmentLifeCycle";

    public static void onFragmentResume(android.app.Fragment fragment) {
        // Logged before any filtering, so every resume appears under the lifecycle tag even for
        // fragments skipped below.
        Logger.error(LIFECYCLE_TAG, "onFragmentResume: " + fragment);
        if (!isTrackable(fragment)) {
            return;
        }
        // ScreenTracker still drops the fragment unless its activity is the one it currently
        // holds.
        ScreenTracker.getInstance().onFragmentShown(fragment);
    }

    public static void onFragmentResume(android.support.v4.app.Fragment fragment) {
        Logger.error(LIFECYCLE_TAG, "onFragmentResume: " + fragment);
        if (!isTrackable(fragment)) {
            return;
        }
        ScreenTracker.getInstance().onFragmentShown(fragment);
    }

    /**
     * Takes Object so one entry point serves both fragment types; any other object, including
     * null, matches neither branch and nothing happens.
     */
    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        try {
            // The framework branch needs API 15, the same floor isTrackable enforces; only a
            // resumed fragment is reported, so a hint change before resume is only logged.
            if (fragment instanceof android.app.Fragment && Build.VERSION.SDK_INT >= 15) {
                android.app.Fragment frag = ((android.app.Fragment) fragment);
                if (frag.isResumed()) {
                    // Trackability is checked only when becoming visible; a hide is forwarded
                    // unchecked, since a fragment that just became hidden or lost its hint would
                    // otherwise fail isTrackable and never be cleared from the tracker.
                    if (isVisibleToUser && !isTrackable((android.app.Fragment) fragment)) {
                        return;
                    }
                    Logger.debug(AGENT_TAG, "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: true @ " + fragment);
                    if (isVisibleToUser) {
                        ScreenTracker.getInstance().onFragmentShown((android.app.Fragment) fragment);
                    } else {
                        ScreenTracker.getInstance().onFragmentHidden((android.app.Fragment) fragment);
                    }
                } else {
                    Logger.debug(AGENT_TAG, "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: false @ " + fragment);
                }
            } else if (fragment != null && fragment instanceof android.support.v4.app.Fragment) {
                android.support.v4.app.Fragment frag = ((android.support.v4.app.Fragment) fragment);
                if (frag.isResumed()) {
                    if (isVisibleToUser && !isTrackable((android.support.v4.app.Fragment) fragment)) {
                        return;
                    }
                    Logger.debug(AGENT_TAG, "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: true @ " + fragment);
                    if (isVisibleToUser) {
                        ScreenTracker.getInstance().onFragmentShown((android.support.v4.app.Fragment) fragment);
                    } else {
                        ScreenTracker.getInstance().onFragmentHidden((android.support.v4.app.Fragment) fragment);
                    }
                } else {
                    Logger.debug(AGENT_TAG, "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: false @ " + fragment);
                }
            }
        } catch (Throwable e) {
            Logger.debug(AGENT_TAG, e.getLocalizedMessage());
        }
    }

    public static void onFragmentPause(android.app.Fragment fragment) {
        Logger.error(LIFECYCLE_TAG, "onFragmentPause: " + fragment);
        // Unlike the hint path, pause is filtered, so a fragment that is already hidden or has its
        // hint false at pause time is not reported as hidden.
        if (!isTrackable(fragment)) {
            return;
        }
        ScreenTracker.getInstance().onFragmentHidden(fragment);
    }

    public static void onFragmentPause(android.support.v4.app.Fragment fragment) {
        Logger.error(LIFECYCLE_TAG, "onFragmentPause: " + fragment);
        if (!isTrackable(fragment)) {
            return;
        }
        ScreenTracker.getInstance().onFragmentHidden(fragment);
    }

    public static void setFragmentHidden(Object fragment, boolean isHidden) {
        // Inverts the flag: setFragmentHidden(f, true) becomes setFragmentUserVisibleHint(f,
        // false), which reports f hidden only if it is resumed.
        setFragmentUserVisibleHint(fragment, !isHidden);
    }

    /**
     * 检查判断Fragment是否可以作为页面上报
     */
    private static boolean isTrackable(android.app.Fragment fragment) {
        // Below API 15 every framework fragment is rejected; otherwise the checks run in order and
        // the first failure returns false.
        if (Build.VERSION.SDK_INT < 15) return false;

        // 不处理非ID的Fragment
        boolean isStatic = (fragment.getId() != 0);
        // getId() is 0 for a fragment added without a container view id, so such fragments are
        // never reported.
        if (!isStatic) {
            Logger.debug(AGENT_TAG, "skip non-id fragment " + fragment);
            return false;
        }

        // 不处理隐藏的Fragment
        if (fragment.isHidden()) {
            Logger.debug(AGENT_TAG, "skip hidden fragment " + fragment);
            return false;
        }

        // 不处理标记为invisible的Fragment
        if (!fragment.getUserVisibleHint()) {
            Logger.debug(AGENT_TAG, "skip !userVisibleHint fragment " + fragment);
            return false;
        }

        // 如果父Fragment非visible，那么子Fragment也不处理
        boolean accepted = true;
        // getParentFragment exists only from API 17; on older levels a nested fragment is judged
        // on its own flags alone.
        if (Build.VERSION.SDK_INT >= 17) {
            android.app.Fragment parentFragment = fragment.getParentFragment();
            if (parentFragment != null) {
                // Recursion walks up the parent chain, so a child passes only when every ancestor
                // passes too; e.g. a visible child whose grandparent is hidden is skipped.
                accepted =  isTrackable(parentFragment);
            }
        }
        if (!accepted) {
            Logger.debug(AGENT_TAG, "skip !visible parent fragment " + fragment);
            return false;
        }

        return true;

    }

    /**
     * 检查判断Fragment是否可以作为页面上报
     */
    private static boolean isTrackable(android.support.v4.app.Fragment fragment) {

        // 不处理非ID的Fragment
        boolean isStatic = (fragment.getId() != 0);
        if (!isStatic) {
            Logger.debug(AGENT_TAG, "skip non-id fragment " + fragment);
            return false;
        }

        // 不处理隐藏的Fragment
        if (fragment.isHidden()) {
            Logger.debug(AGENT_TAG, "skip hidden fragment " + fragment);
            return false;
        }

        // 不处理标记为invisible的Fragment
        if (!fragment.getUserVisibleHint()) {
            Logger.debug(AGENT_TAG, "skip !userVisibleHint fragment " + fragment);
            return false;
        }

        // 如果父Fragment非visible，那么子Fragment也不处理
        boolean accepted = true;
        // The support library provides getParentFragment on all API levels, so this version needs
        // no SDK check.
        android.support.v4.app.Fragment parentFragment = fragment.getParentFragment();
        if (parentFragment != null) {
            accepted =  isTrackable(parentFragment);
        }
        if (!accepted) {
            Logger.debug(AGENT_TAG, "skip !visible parent fragment " + fragment);
            return false;
        }

        return true;

    }
}
