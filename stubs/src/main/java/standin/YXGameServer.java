package standin;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for 001's game server (im.yixin.gamesdk YXGameConstant's game.example and game-backup.example): it saves
 * the channel accounts a login reports and gives each its server uid, hands out a pay sign key to a saved user's token
 * and creates a trade from an order signed with that key (what happens to the trade next is the channel's pay).
 */
public class YXGameServer implements Service {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A saved account: the server's uid for one channel account of one game, and its latest token. */
    public static final class User {
        public String uid;
        public String accountId;
        public String token;
    }

    /** A created trade. */
    public static final class Trade {
        public String id;
        public String cpOrderId;
        public String uid;
        public String price;
    }

    /** Users by gameId + ":" + channel accountId; sign keys by token + ":" + order id; trades by id. */
    public static final Map<String, User> USERS = new LinkedHashMap<>();
    public static final Map<String, String> SIGN_KEYS = new HashMap<>();
    public static final Map<String, Trade> TRADES = new LinkedHashMap<>();

    @Override
    public void install() {
        StandInServer.route("/fusion/user/info", YXGameServer::saveUser);
        StandInServer.route("/pay/fetchSignKey", YXGameServer::signKey);
        StandInServer.route("/pay/games/add/fusion/trades", YXGameServer::addTrade);
    }

    private static synchronized StandInServer.Response saveUser(StandInServer.Request r) {
        String accountId = r.get("accountId");
        if (empty(accountId) || empty(r.get("sign"))) {
            return answer(400, "请求参数错误", null);
        }
        User user = USERS.computeIfAbsent(r.get("gameId") + ":" + accountId, k -> {
            User u = new User();
            u.uid = String.valueOf(10000 + USERS.size() + 1);
            u.accountId = accountId;
            return u;
        });
        user.token = r.get("sign");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("accountId", user.uid);
        result.put("userId", user.accountId);
        return answer(200, "", result);
    }

    private static synchronized StandInServer.Response signKey(StandInServer.Request r) {
        String token = r.get("access_token");
        String orderId = r.get("thirdpart_orderid");
        if (userOf(token) == null) {
            return answer(401, "会话过期", null);
        }
        if (empty(orderId)) {
            return answer(400, "请求参数错误", null);
        }
        String key = new BigInteger(64, RANDOM).toString(16);
        SIGN_KEYS.put(token + ":" + orderId, key);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("paySignKey", key);
        return answer(200, "", result);
    }

    /** The order's appsign is md5(v + order id + order time + goods code + token + key), the key being the one issued. */
    private static synchronized StandInServer.Response addTrade(StandInServer.Request r) throws Exception {
        String token = r.get("access_token");
        String orderId = r.get("thirdpart_orderid");
        User user = userOf(token);
        if (user == null) {
            return answer(401, "会话过期", null);
        }
        String key = SIGN_KEYS.get(token + ":" + orderId);
        String sign = key == null ? null : PayGateServer.md5(r.get("v") + orderId + r.get("thirdpart_ordertime")
                + r.get("goodscode") + token + key);
        if (sign == null || !key.equals(r.get("appkey")) || !sign.equals(r.get("appsign"))) {
            return answer(403, "签名错误", null);
        }
        Trade trade = new Trade();
        trade.id = "T" + (TRADES.size() + 1);
        trade.cpOrderId = orderId;
        trade.uid = user.uid;
        trade.price = r.get("price");
        TRADES.put(trade.id, trade);
        SIGN_KEYS.remove(token + ":" + orderId);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("trade_serialid", trade.id);
        return answer(200, "", result);
    }

    private static User userOf(String token) {
        for (User u : USERS.values()) {
            if (!empty(token) && token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    private static StandInServer.Response answer(int code, String msg, Object result) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("result", result);
        return StandInServer.Response.json(body);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
