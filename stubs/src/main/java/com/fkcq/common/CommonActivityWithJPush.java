package com.fkcq.common;

import android.util.Log;

import com.dralato.release.YYReleaseSDK;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Host;

/**
 * Stand-in for the game layer's Unity activity: the engine's scripts call its methods (the launcher's host steps).
 * CreateRole and UpdatePlayerInfo take the role as JSON ({"roleId","roleName","roleLevel","zoneId","zoneName",
 * "vip"}; fields left out keep their value), UpdateLevel the new level. Print goes to the engine's log
 * (recorded in standin.Host). The back key goes to the release SDK (its platform's exit flow), not straight to finish.
 */
public class CommonActivityWithJPush extends UnityPlayerActivity {
    protected String roleId = "";
    protected String roleName = "";
    protected int roleLevel;
    protected String zoneId = "";
    protected String zoneName = "";
    protected String vip = "";

    public static void Print(String text) {
        Log.d("Unity", text);
        Host.log("Print " + text);
    }

    public void Login() {
    }

    public void CreateRole(String roleData) {
        readRole(roleData);
    }

    public void UpdatePlayerInfo(String playerInfo) {
        readRole(playerInfo);
    }

    public void UpdateLevel(int level) {
        roleLevel = level;
    }

    public void LoginOut() {
    }

    public void Exit() {
    }

    public void Pay(String payInfo) {
    }

    @Override
    public void onBackPressed() {
        YYReleaseSDK.getInstance().onBackKey(this);
    }

    private void readRole(String data) {
        try {
            JSONObject role = new JSONObject(data);
            roleId = role.optString("roleId", roleId);
            roleName = role.optString("roleName", roleName);
            roleLevel = role.optInt("roleLevel", roleLevel);
            zoneId = role.optString("zoneId", zoneId);
            zoneName = role.optString("zoneName", zoneName);
            vip = role.optString("vip", vip);
        } catch (JSONException e) {
            Print("bad role data: " + data);
        }
    }
}
