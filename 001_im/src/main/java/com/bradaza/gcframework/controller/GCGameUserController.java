/*
 * Merges a role report from the game into the shared GCGlobalGame and forwards the same report to
 * the framework server. Only keys present in the report overwrite the kept values, so a partial
 * report such as just userLevel leaves the rest as they were. The request carries the public
 * fields, the account's gcOpenId and every key of the report as given, including keys not kept
 * here; a failure is only logged.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.request.DataRequestManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Keeps the role the game reports (roleId, roleName, userLevel, vipLevel, gameServerId,
 * gameServerName, balance, partyName, roleCTime; the fields given replace the kept ones) and sends
 * it, with its roleAction, to the framework server.
 */
public class GCGameUserController extends GCBaseController {

    public void flushGameUserInfo(JsonObject gameRoleJsonObject) {
        GCGlobalGame game = GCGlobalGame.getInstance();
        // getAsString and getAsInt throw on a JSON null or a non-primitive value, so a key that is
        // present must hold a usable value. userLevel and vipLevel must be numbers or numeric
        // strings.
        if (gameRoleJsonObject.has("roleId")) {
            game.setRoleId(gameRoleJsonObject.get("roleId").getAsString());
        }
        if (gameRoleJsonObject.has("roleName")) {
            game.setRoleName(gameRoleJsonObject.get("roleName").getAsString());
        }
        if (gameRoleJsonObject.has("userLevel")) {
            game.setUserLevel(gameRoleJsonObject.get("userLevel").getAsInt());
        }
        if (gameRoleJsonObject.has("vipLevel")) {
            game.setVipLevel(gameRoleJsonObject.get("vipLevel").getAsInt());
        }
        if (gameRoleJsonObject.has("gameServerId")) {
            game.setGameServerId(gameRoleJsonObject.get("gameServerId").getAsString());
        }
        if (gameRoleJsonObject.has("gameServerName")) {
            game.setGameServerName(gameRoleJsonObject.get("gameServerName").getAsString());
        }
        if (gameRoleJsonObject.has("balance")) {
            game.setBalance(gameRoleJsonObject.get("balance").getAsString());
        }
        if (gameRoleJsonObject.has("partyName")) {
            game.setPartyName(gameRoleJsonObject.get("partyName").getAsString());
        }
        if (gameRoleJsonObject.has("roleCTime")) {
            game.setRoleCTime(gameRoleJsonObject.get("roleCTime").getAsString());
        }

        // The role is stored before sending, so later requests built by makeUserParams already
        // carry the new roleId and gameServerId.
        JsonObject params = makePublicParams();
        params.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
        for (Map.Entry<String, JsonElement> field : gameRoleJsonObject.entrySet()) {
            params.add(field.getKey(), field.getValue());
        }
        DataRequestManager.getInstance().roleInfo(params, LOG_FAILURE);
    }
}
