package standin;

import java.math.BigInteger;
import java.util.ArrayList;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the release platform's server (program 003's com.dralato.release api.Url.BASE_URL, release.example,
 * paths platform3/wangyi/*): the release apps it knows and the YX game each plays, the game-SDK access tokens whose
 * session it checked, the login tokens its wallow check issued (by uid) and the orders it opened (unpaid; the pay
 * gate collects them: each is opened there as a trade) and the role reports of logged-in users. Answers are JSON {code, msg, ...} with code 0 for success.
 */
public class ReleasePlatformServer implements Service {
    /** The platform id of the wangyi channel on this server. */
    static final String PLATFORM_ID = "57";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Release app id -> {YX game id, YX game secret}. */
    public static final Map<String, String[]> APPS = new ConcurrentHashMap<>();
    /** Game-SDK access tokens whose session was checked. */
    public static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();
    /** Login tokens the wallow check issued -> uid. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** Role reports in the order they came: type (createRole, enterGame, updateRole, levelUp), uid and the role's fields. */
    private static final List<Map<String, String>> ROLES = new CopyOnWriteArrayList<>();
    /** Orders by trade serial id. */
    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();

    static {
        APPS.put("yy1003", new String[] {"ga1003cloud", "s1003secret"});
    }

    /** An order opened for a game order (cpOrderId) of a checked session. */
    public static final class Order {
        public String serialId;
        public String cpOrderId;
        public String tradeName;
        public String price;
        public String count;
        public boolean paid;
    }

    @Override
    public void install() {
        StandInServer.route("/platform3/wangyi/session", r -> app(r, ReleasePlatformServer::session));
        StandInServer.route("/platform3/wangyi/wallow", r -> app(r, ReleasePlatformServer::wallow));
        StandInServer.route("/platform3/wangyi/getorder", r -> app(r, ReleasePlatformServer::getOrder));
        StandInServer.route("/role/report", r -> app(r, ReleasePlatformServer::role));
    }

    private interface AppHandler {
        Map<String, Object> handle(StandInServer.Request r, String[] game);
    }

    /** Every request names a known release app and this platform. */
    private static StandInServer.Response app(StandInServer.Request r, AppHandler handler) {
        String[] game = APPS.get(String.valueOf(r.get("ygAppId")));
        Map<String, Object> reply = game == null ? answer(1, "unknown app " + r.get("ygAppId"))
                : !PLATFORM_ID.equals(r.get("platformId")) ? answer(1, "unknown platform " + r.get("platformId"))
                : handler.handle(r, game);
        return StandInServer.Response.json(reply);
    }

    private static Map<String, Object> session(StandInServer.Request r, String[] game) {
        String token = r.get("access_token");
        if (empty(token)) {
            return answer(2, "access_token missing");
        }
        SESSIONS.add(token);
        return answer(0, "");
    }

    /** The game's id and secret must be the app's; the uid gets a new login token. */
    private static Map<String, Object> wallow(StandInServer.Request r, String[] game) {
        if (!game[0].equals(r.get("gameId")) || !game[1].equals(r.get("gameSecret"))) {
            return answer(3, "game id or secret wrong");
        }
        if (empty(r.get("uid"))) {
            return answer(2, "uid missing");
        }
        String token = new BigInteger(128, RANDOM).toString(16);
        TOKENS.put(token, r.get("uid"));
        Map<String, Object> reply = answer(0, "");
        reply.put("token", token);
        return reply;
    }

    /** A role of the user whose login token (session id) the wallow check issued. */
    private static Map<String, Object> role(StandInServer.Request r, String[] game) {
        String uid = TOKENS.get(String.valueOf(r.get("sessionId")));
        if (uid == null || !uid.equals(r.get("uid"))) {
            return answer(2, "not logged in");
        }
        if (empty(r.get("roleId"))) {
            return answer(1, "roleId missing");
        }
        Map<String, String> role = new LinkedHashMap<>();
        for (String key : new String[] {"type", "uid", "roleId", "roleName", "roleLevel", "zoneId", "zoneName", "vipLevel"}) {
            role.put(key, r.get(key));
        }
        ROLES.add(role);
        return answer(0, "");
    }

    /** The role reports kept so far. */
    public static List<Map<String, String>> roles() {
        return new ArrayList<>(ROLES);
    }

    private static Map<String, Object> getOrder(StandInServer.Request r, String[] game) {
        if (!SESSIONS.contains(String.valueOf(r.get("access_token")))) {
            return answer(2, "session not checked");
        }
        if (empty(r.get("thirdpart_orderid"))) {
            return answer(1, "thirdpart_orderid missing");
        }
        Order order = new Order();
        order.serialId = "W" + (ORDERS.size() + 1);
        order.cpOrderId = r.get("thirdpart_orderid");
        order.tradeName = r.get("tradeName");
        order.price = r.get("price");
        order.count = r.get("goodscount");
        ORDERS.put(order.serialId, order);
        Map<String, Object> reply = answer(0, "");
        reply.put("trade_serialid", order.serialId);
        reply.put("pay_url", PayGateServer.openTrade(order.serialId, game[0], order.tradeName, order.price,
                Integer.parseInt(order.count)));
        return reply;
    }

    private static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
