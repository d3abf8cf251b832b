/*
 * Checks the reward-ad flow by reading the codes sent to showAdCb in order. Taps find a button in
 * the latest dialog by its text, and the looper is advanced by the video length so the ad's timed
 * end can fire.
 */
package com.bradaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;

import adnetwork.RewardVideoAd;
import standin.StandInRunner;

/** showAd's events on showAdCb, by code: 0 rewarded, 1 shown, 2 clicked, 3 completed, 4 closed early, 5 error. */
@RunWith(StandInRunner.class)
public class AdsTest extends Program001Support {

    private static List<String> codes() {
        // Takes the text after "\"code\":" (7 characters) up to the first comma, so "Main.showAdCb
        // {\"code\":1,..." gives "1". This relies on code being the first field.
        return sent("showAdCb").stream().map(line -> line.substring(line.indexOf("\"code\":") + 7, line.indexOf(','))).collect(Collectors.toList());
    }

    /** The player taps the ad window's button with this text. */
    private static void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches, then runs the looper so the resulting
        // callbacks are sent before the caller checks them.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAdWatchedToTheEndRewardsThePlayer() throws Exception {
        Activity player = started();
        bridge.showAd(player, "pos1", "unit1");
        tap("了解详情");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardVideoAd.VIDEO_MILLIS));
        tap("关闭");
        // The reward (0) comes only after the close that follows completion (3), not at completion
        // itself.
        assertEquals(List.of("1", "2", "3", "0"), codes());
    }

    @Test
    public void anAdClosedBeforeItsEndGivesNoReward() throws Exception {
        Activity player = started();
        bridge.showAd(player, "pos1", "unit1");
        tap("关闭");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardVideoAd.VIDEO_MILLIS));
        // Running past the video length after an early close adds no completion or reward code.
        assertEquals(List.of("1", "4"), codes());
    }

    @Test
    public void anAdOfNoUnitIsAnError() throws Exception {
        bridge.showAd(started(), "pos1", "");
        // An empty unit gives only the error code, with no shown code before it.
        assertEquals(List.of("5"), codes());
    }
}
