/*
 * Fetches the device location once location permission is granted, and takes one of two routes
 * depending on the JSON request. If the request has a "token" key, the token, url and serverid go
 * to the UniSDK with a getLocation call. Otherwise the last known GPS location is read, falling
 * back to the network one, and sent to Lua as cb_on_update_lbs_info. A denied permission or an
 * unparsable request ends without any reply.
 */
package com.netease.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.perms.PermissionHandler;
import com.netease.perms.PermissionManager;
import com.netease.wjdld.AppActivity;

import org.json.JSONObject;

public class LBSUtils {
    private static String TAG = LBSUtils.class.getSimpleName();


    public static void updateLBSInfo(final String json){
        PermissionManager.callWithPermissions(PermissionManager.PERMISSIONS_LOCATION, new PermissionHandler(){
            public void onGranted(){
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The presence of "token" selects the SDK route; "url" and "serverid" must
                    // then exist too, or getString throws and the request is dropped in
                    // updateLBSWithUniSDK's catch.
                    if(jsonObject.has("token")){
                        updateLBSWithUniSDK(jsonObject);
                    }else {
                        updateLBSWithAndroidApi();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            public void onDenied(){}
        });
    }

    private static void updateLBSWithAndroidApi() {
        AppActivity.getContext();
        LocationManager locationManager = (LocationManager)  AppActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Only cached fixes are read and no new location request is started, so both lookups can
        // return null.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(location == null){
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        try {
            JSONObject result = new JSONObject();
            // With no fix the payload is "{}", so Lua still gets the callback, just without
            // coordinates.
            if (location != null) {
                result.put("longitude", location.getLongitude());
                result.put("latitude", location.getLatitude());
            }
            AppActivity.nativeCallLua("cb_on_update_lbs_info", JsonUtil.toSlashString(result.toString()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void updateLBSWithUniSDK(JSONObject params) {
        try {
            String token = params.getString("token");
            String url = params.getString("url");
            // The token and URL are stored as SDK properties before the extend call is made;
            // nothing is sent to Lua from this route.
            SdkMgr.getInst().setPropStr("X-LBS-TOKEN", token);
            SdkMgr.getInst().setPropStr("UNISDK_LBS_URL", url);
            JSONObject extArgs = new JSONObject();
            // The resulting payload has the form
            // {"methodId":"getLocation","tag":"lbs","serverid":<from request>}.
            extArgs.put("methodId", "getLocation");
            extArgs.put("tag", "lbs");
            extArgs.put("serverid",params.getString("serverid"));
            SdkMgr.getInst().ntExtendFunc(extArgs.toString());

            android.util.Log.v(TAG, String.format("ntExtendFunc params=%s, url=%s", extArgs.toString(), url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
