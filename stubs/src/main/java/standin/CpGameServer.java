package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for program 003's game server (game-server.example): its players (one per release-platform uid, found
 * through the login token the platform's wallow check issued) and the game orders it signed for pay. Requests carry
 * one form field "data" and replies are JSON, both in the game layer's encoding (com.fkcq.common.J8Util: UTF-8 in
 * Base64). Replies are {code, msg, ...} with code 0 for success.
 */
public class CpGameServer implements Service {
    private static final Gson GSON = new Gson();
    /** The server's sign key, known to the release platform it settles with. */
    private static final String SIGN_KEY = "cp-sign-key-003";

    /** Player id by release-platform uid. */
    public static final Map<String, String> PLAYERS = new ConcurrentHashMap<>();
    /** Signed orders by the game's order id: {roleId, zoneId, amount, sign}. */
    public static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();

    @Override
    public void install() {
        StandInServer.route("/api", r -> reply(login(read(r))));
        StandInServer.route("/apip/mangGuo4S00/pay_sign", r -> reply(paySign(read(r))));
    }

    private static JsonObject read(StandInServer.Request r) {
        String data = r.get("data");
        return JsonParser.parseString(new String(Base64.getDecoder().decode(data == null ? "" : data),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static StandInServer.Response reply(Map<String, Object> body) {
        return StandInServer.Response.text(200, Base64.getEncoder().encodeToString(
                GSON.toJson(body).getBytes(StandardCharsets.UTF_8)));
    }

    /** The session id is a login token of the release platform; its uid is (or becomes) a player. */
    private static Map<String, Object> login(JsonObject request) {
        String uid = ReleasePlatformServer.TOKENS.get(text(request, "sessionId"));
        if (uid == null || !ReleasePlatformServer.PLATFORM_ID.equals(text(request, "platformId"))) {
            return answer(1, "session invalid");
        }
        String player = PLAYERS.computeIfAbsent(uid, k -> String.valueOf(20000 + PLAYERS.size() + 1));
        Map<String, Object> reply = answer(0, "");
        reply.put("uid", uid);
        reply.put("playerId", player);
        return reply;
    }

    /** sign = md5(appId + order id + amount + the server's key). */
    private static Map<String, Object> paySign(JsonObject request) throws Exception {
        String orderId = text(request, "cpOrderId");
        if (orderId.isEmpty() || text(request, "amount").isEmpty()) {
            return answer(1, "order incomplete");
        }
        Map<String, String> order = new LinkedHashMap<>();
        order.put("roleId", text(request, "roleId"));
        order.put("zoneId", text(request, "zoneId"));
        order.put("amount", text(request, "amount"));
        byte[] digest = MessageDigest.getInstance("MD5").digest((text(request, "appId") + orderId
                + order.get("amount") + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
        order.put("sign", String.format("%032x", new BigInteger(1, digest)));
        ORDERS.put(orderId, order);
        Map<String, Object> reply = answer(0, "");
        reply.put("sign", order.get("sign"));
        return reply;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }
}
