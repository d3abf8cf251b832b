/*
 * Publishes a release through ChannelApiService before the game starts, so the init screen offers
 * it, then plays the update dialog. A normal release downloads with a progress bar and starts the
 * installer. A forced one has no skip button and exits the process when the player gives up. The
 * @After method publishes release 0 so later tests start without an offer.
 */
package com.netease.wjdld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import im.yixin.sdk.ui.activity.InitdataActivity;
import standin.ChannelApiService;
import standin.StandInRunner;

/** A newer release at the channel: the init screen offers it, downloads it and hands it to the installer. */
@RunWith(StandInRunner.class)
public class UpdateTest extends GameTestSupport {

    @Test
    public void theNewReleaseDownloadsWithProgressAndGoesToTheInstaller() {
        // Published before startGame so the init screen's version check sees it.
        ChannelApiService.publishRelease(17, false);
        InitdataActivity init = startGame();
        settle(() -> shown("sdk_update") != null);
        assertEquals("新版本 17", text("game_update_info"));
        // Storage permission is granted before the click so the download can write to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click("sdk_update");
        click("continue_download_game"); // on a mobile network
        Intent[] install = {null};
        // The installer intent is the next activity the init screen starts; this polls for it
        // while the download runs.
        settle(() -> (install[0] = shadowOf(init).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The download is handed over as an APK, by its package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertNotNull(shown("yixin_sdk_progress_bar_game_update"));
        assertEquals("安装", text("sdk_update"));
    }

    @Test
    public void aForcedUpdateCannotBeSkippedAndGivingUpExits() {
        ChannelApiService.publishRelease(17, true);
        startGame();
        settle(() -> shown("sdk_update") != null);
        // A forced update shows no next-update button.
        assertNull(shown("sdk_next_update"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click("sdk_update");
        // AppActivityTest.exitStatusOf captures the exit status; idling the looper lets the exit
        // posted by the give-up click run.
        assertEquals(Integer.valueOf(0), AppActivityTest.exitStatusOf(() -> {
            click("give_up_download");
            shadowOf(Looper.getMainLooper()).idle();
        }));
    }

    @After
    public void noRelease() {
        ChannelApiService.publishRelease(0, false);
    }
}
