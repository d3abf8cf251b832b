/*
 * Launches the music app's authorization screen and relays its answer back through a broadcast.
 * execute finds the screen's class name in the music app's meta-data, caches it in
 * authActivityName, and starts it in a new task with scope, app id and this package's name.
 * registerResultCallback puts a receiver for the auth action on the constructor's context,
 * replacing any earlier one, and unregisterResultCallback removes it.
 */
package com.netease.cloudmusic.opensdk.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cloudmusic.opensdk.common.CloudMusicApi;
import com.netease.cloudmusic.opensdk.common.ResultCallback;

public class AuthApi implements CloudMusicApi {

    private BroadcastReceiver receiver;
    private Context context;
    private String scope;
    private String authActivityName;

    public AuthApi(@NonNull Context context, @Nullable String scope) {
        this.context = context;
        this.scope = scope;
    }

    @Override
    public int execute(@NonNull Context context, @NonNull String appId) {
        // The name is cached only after a successful lookup; an empty result leaves the field
        // empty, so the next call tries again.
        if (TextUtils.isEmpty(authActivityName)) {
            try {
                // A missing music app, or a null meta-data bundle, throws here and is caught
                // below, leaving the name empty.
                Bundle bundle = context.getPackageManager().getApplicationInfo(
                        "com.netease.cloudmusic", PackageManager.GET_META_DATA)
                        .metaData;
                authActivityName = bundle.getString("com.netease.cloudmusic.opensdk.auth.activity", null);
            } catch (Exception e) {
                Log.e("CloudMusicOpenSdk", "AuthApi#execute: get auth class name occurs exception.", e);
            }
        }
        if (!TextUtils.isEmpty(authActivityName)) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.netease.cloudmusic", authActivityName);
                // NEW_TASK allows starting from a non-Activity context; with CLEAR_TASK any
                // existing task of the target is cleared first.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("scope", scope);
                intent.putExtra("app_id", appId);
                intent.putExtra("package_name", context.getPackageName());
                context.startActivity(intent);
                // 1 only means the screen was launched; the authorization outcome arrives later
                // through the registered receiver.
                return 1;
            } catch (Exception e) {
                Log.e("CloudMusicOpenSdk", "AuthApi#execute: start auth activity failed.", e);
            }
        } else {
            Log.e("CloudMusicOpenSdk", "");
        }
        // -1 covers both an unknown class name and a failed launch.
        return -1;
    }

    public void registerResultCallback(final ResultCallback<AuthResult> callback) {
        // Dropping the old receiver first keeps one registered at a time, so a second registration
        // replaces the callback instead of firing both.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("code");
                // Broadcasts without a non-empty code are ignored and never reach the callback.
                if (!TextUtils.isEmpty(code)) {
                    callback.onResult(new AuthResult(1, code));
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.netease.cloudmusic.opensdk.action.AUTH");
        // the result comes from the music app: the receiver is exported (a flag newer SDKs require)
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregisterResultCallback() {
        if (receiver != null) {
            // Clearing the field keeps a second call from unregistering again, which would throw
            // IllegalArgumentException.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
