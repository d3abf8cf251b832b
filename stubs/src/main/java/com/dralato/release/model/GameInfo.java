package com.dralato.release.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the release SDK's role data the game hands over (role, zone/server, VIP level). */
public class GameInfo {
    private String roleId;
    private int roleLevel;
    private String roleName;
    private String zoneId;
    private String serverId;
    private String zoneName;
    private String vipLevel;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /** The role as the fields of a report to the release platform's server. */
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", String.valueOf(roleLevel));
        params.put("zoneId", zoneId);
        params.put("serverId", serverId);
        params.put("zoneName", zoneName);
        params.put("vipLevel", vipLevel);
        return params;
    }
}
