/*
 * Checks that ApkUtil rebuilds a new APK from the installed one plus a patch, and then hands it to
 * the installer. Setup starts the game and makes a "new" APK by putting three zero bytes in front
 * of the installed APK's bytes. It writes that file to the cache folder and asks Device.makePatch
 * for the update JSON, whose patch, newApk and MD5 fields the tests pass to ApkUtil. Each outcome
 * is read back from the Lua calls the host log records (Game.heard).
 */
package com.netease.patchupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.wjdld.AppActivity;
import com.netease.wjdld.Game;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import launch.Device;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

/** Patch update: the installed APK plus a downloaded BSDIFF patch gives the new APK, which is handed to the installer. */
@RunWith(StandInRunner.class)
public class ApkUtilTest {
    private AppActivity game;
    private byte[] newApk;
    private JSONObject update;

    @Before
    public void downloadAnUpdate() throws Exception {
        game = Game.start().get();
        byte[] installed = Files.readAllBytes(new File(game.getPackageResourcePath()).toPath());
        // Three bytes longer, with the installed bytes copied from offset 3, so an installed APK
        // of 1000 bytes gives a 1003-byte new APK that differs from it.
        newApk = new byte[installed.length + 3];
        System.arraycopy(installed, 0, newApk, 3, installed.length);
        File built = new File(game.getCacheDir(), "v2.apk");
        Files.write(built.toPath(), newApk);
        // makePatch answers with a JSON string; the tests read its patch, patchMD5, newApk and
        // newApkMD5 fields.
        update = new JSONObject(Device.makePatch(game, game.getPackageResourcePath(), built.getPath()));
    }

    @Test
    public void thePatchMergesIntoTheNewApkWhichTheInstallerReadsThroughTheFileProvider() throws Exception {
        ApkUtil.mergeApk(update.getString("patch"), update.getString("patchMD5"), update.getString("newApk"),
                update.getString("newApkMD5"), true);
        // Code 1 is what a good merge reports; the quotes carry the backslashes Lua's call text
        // gets in the host log.
        assertEquals("nativeCallLua(cb_patchUpdate_merge_apk, {\\\"code\\\":1})", Game.heard("cb_patchUpdate_merge_apk"));
        assertArrayEquals(newApk, Files.readAllBytes(new File(update.getString("newApk")).toPath()));

        // installApk returns true once it has started the install intent that Game.started then
        // fetches.
        assertTrue(ApkUtil.installApk(update.getString("newApk")));
        Intent install = Game.started(game);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(game.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // Reading the intent's content URI through the resolver proves the FileProvider maps it to
        // the merged file.
        try (InputStream in = game.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(newApk, in.readAllBytes());
        }
    }

    @Test
    public void aMergedApkWhoseMd5DiffersFromTheUpdatesIsRefused() throws Exception {
        // A fixed MD5 in place of the update's newApkMD5, so the check after merging cannot pass
        // and Lua hears code 0.
        ApkUtil.mergeApk(update.getString("patch"), update.getString("patchMD5"), update.getString("newApk"),
                "0123456789abcdef0123456789abcdef", true);
        assertEquals("nativeCallLua(cb_patchUpdate_merge_apk, {\\\"code\\\":0})", Game.heard("cb_patchUpdate_merge_apk"));
    }
}
