/*
 * Checks that the music app is installed, declares SDK support and carries an accepted signing
 * certificate before running an API against it. callApi runs that check and then either executes
 * the given CloudMusicApi with the stored context and app id, or opens a download page and shows
 * an install toast. The support level read from the music app's meta-data is cached in
 * supportVersion, while the signature is rechecked on every call against a value from this app's
 * own meta-data.
 */
package com.netease.cloudmusic.opensdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.netease.cloudmusic.opensdk.R;

public class CloudMusicApiClient {

    private Context context;
    private String appId;

    /**
     * Zero means unread or undeclared; once positive it is kept, but an uninstalled app still
     * fails the signature lookup below.
     */
    private int supportVersion;

    public CloudMusicApiClient(@NonNull Context context, @NonNull String appId) {
        this.context = context;
        this.appId = appId;
    }

    private boolean isCloudMusicAvailable(boolean checkSupportOpenSdk) {
        try {
            PackageManager pm = context.getPackageManager();

            if (supportVersion == 0) {
                try {
                    Bundle bundle = pm.getApplicationInfo(
                    		"com.netease.cloudmusic",
                            PackageManager.GET_META_DATA).metaData;
                    // If the music app has no meta-data, the null bundle throws and the outer
                    // catch returns false.
                    supportVersion = bundle.getInt("com.netease.cloudmusic.opensdk.support", 0);
                } catch (NameNotFoundException e) {
                    Log.d("CloudMusicOpenSdk", "", e);
                }
            }
            Log.d("CloudMusicOpenSdk", "" + supportVersion);
            boolean support = supportVersion > 0;
            // Without checkSupportOpenSdk the result rests on the meta-data alone; both callers
            // here pass true.
            if (support && checkSupportOpenSdk) {
                try {
                    PackageInfo pkgInfo = pm.getPackageInfo(
                    		"com.netease.cloudmusic",
                            PackageManager.GET_SIGNATURES);
                    // Reset so only a matching certificate sets it; an empty signature array or a
                    // null expected value leaves it false.
                    support = false;
                    String expected = expectedSignature(pm);
                    Signature[] signatures = pkgInfo.signatures;
                    for (Signature signature : signatures) {
                        // The certificate is lower-cased before comparing, so the configured value
                        // must be lower-case to match.
                        if (signature.toCharsString().toLowerCase().equals(expected)) {
                            support = true;
                            break;
                        }
                    }
                    Log.d("CloudMusicOpenSdk", "" + support);
                } catch (NameNotFoundException e) {
                    support = false;
                    Log.d("CloudMusicOpenSdk", "", e);
                }
            }
            return support;
        } catch (Exception e) {
            Log.e("CloudMusicOpenSdk", "", e);
            return false;
        }
    }
    
    /**
     * The music app's signature (its certificate in lower-case hex) this app accepts, from this app's
     * meta-data "com.netease.cloudmusic.opensdk.signature"; null when unset, and then no signature matches.
     */
    private String expectedSignature(PackageManager pm) throws NameNotFoundException {
        // This reads this app's own package; a lookup failure propagates and is caught by the
        // caller as unavailable.
        Bundle bundle = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return bundle == null ? null : bundle.getString("com.netease.cloudmusic.opensdk.signature");
    }

    public void callApi(@NonNull CloudMusicApi api) {
        if (isCloudMusicAvailable(true)) {
            // execute's return code is ignored, so a failed launch goes unreported here.
            api.execute(context, appId);
        } else {
            // 打开下载页
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://music.example/download?appId=" + appId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The check avoids ActivityNotFoundException when nothing can open the URL; the toast
            // is shown either way.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
            	context.startActivity(intent);
            }
			Toast.makeText(context, R.string.install_cloud_music,
					Toast.LENGTH_LONG).show();
        }
    }

    public boolean isCouldMusicInstalledAndSupportOpenSdk(){
        // Runs the same check as callApi, but with no download page or toast.
        return isCloudMusicAvailable(true);
    }
}
