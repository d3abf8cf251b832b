/*
 * Answers the framework's HTTP routes from static in-memory maps shared by every instance. install
 * registers each handler with StandInServer. bind creates or finds the account for a
 * channelType/channelUserId pair and issues it a fresh gcToken. The routes wrapped by signedIn
 * answer only when the request's gcOpenId and gcToken match that stored token, and otherwise reply
 * errCode 401. The "/framework/" route stores the requests it gets as reports, and its data/online
 * reports add seconds to the account's played count, which bind subtracts from a minor's
 * 3600-second daily allowance.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for program 001's framework server (gcframework.example): the games it knows with their
 * SDK config and game servers, the framework accounts bound to channel accounts, what the framework
 * reports (roles, online time, user logs, heartbeats, game events), orders (unpaid unless a test
 * calls markPaid), role avatars, shares and their pages, redeem codes, the questionnaire and user
 * centre pages.
 */
public class FrameworkServer implements Service {
    /** A minor's play time a day, in seconds. */
    static final long MINOR_DAILY_SECONDS = 3600;

    /**
     * SDK config by game id: enableLogin ("0" closes login, loginDisableMsg says why),
     * allowNewAccount ("0" refuses accounts it does not know yet), isOfficial.
     */
    public static final Map<String, Map<String, String>> GAMES = new ConcurrentHashMap<>();
    /**
     * Framework accounts by "channelType/channelUserId": gcOpenId, gcUserName, gcToken, and when
     * known age and played (seconds played today).
     */
    public static final Map<String, Map<String, String>> ACCOUNTS = new ConcurrentHashMap<>();
    /** Each role, online-time, user-log and heartbeat report, with its path as "report". */
    public static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<>());
    /** Game servers by game id: serverId, serverName. */
    static final Map<String, List<Map<String, String>>> SERVERS = new ConcurrentHashMap<>();
    /** Orders by gcOrderId: what the game ordered, the account's gcOpenId, status unpaid or paid. */
    public static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    /** Avatar pictures (base64) by roleId. */
    static final Map<String, String> AVATARS = new ConcurrentHashMap<>();
    static final List<Map<String, String>> SHARES = Collections.synchronizedList(new ArrayList<>());
    /** Rewards by gameId + "/" + redeem code; the codes each account redeemed, as code + "/" + gcOpenId. */
    static final Map<String, String> REDEEM_CODES = new ConcurrentHashMap<>();
    static final Set<String> REDEEMED = ConcurrentHashMap.newKeySet();

    static {
        Map<String, String> game = new ConcurrentHashMap<>();
        game.put("enableLogin", "1");
        game.put("loginDisableMsg", "");
        game.put("allowNewAccount", "1");
        game.put("isOfficial", "0");
        game.put("shareStatus", "1");
        GAMES.put("301", game);
        List<Map<String, String>> servers = new ArrayList<>();
        for (String id : new String[] {"1", "2"}) {
            Map<String, String> server = new LinkedHashMap<>();
            server.put("serverId", "s" + id);
            server.put("serverName", "S" + id);
            servers.add(server);
        }
        SERVERS.put("301", servers);
    }

    /** A test's own call: the channel reported the order paid. */
    public static void markPaid(String gcOrderId) {
        ORDERS.get(gcOrderId).put("status", "paid");
    }

    /** The operator hands out a redeem code of a game, good once for each account. */
    public static void addRedeemCode(String gameId, String code, String rewards) {
        REDEEM_CODES.put(gameId + "/" + code, rewards);
    }

    /** The operator closes login for a game, with the message players see. */
    public static void closeLogin(String gameId, String message) {
        GAMES.get(gameId).put("loginDisableMsg", message);
        GAMES.get(gameId).put("enableLogin", "0");
    }

    @Override
    public void install() {
        StandInServer.route("/framework/sdk/config", request -> {
            Map<String, String> config = GAMES.get(String.valueOf(request.get("gameId")));
            return config == null ? reply(1, "unknown game", null) : reply(0, "", config);
        });
        StandInServer.route("/framework/account/bind", FrameworkServer::bind);
        StandInServer.route("/framework/pay/order", signedIn(FrameworkServer::order));
        StandInServer.route("/framework/pay/check", signedIn(FrameworkServer::checkOrder));
        StandInServer.route("/framework/game/serverList", signedIn(FrameworkServer::serverList));
        StandInServer.route("/framework/avatar/upload", signedIn(FrameworkServer::uploadAvatar));
        StandInServer.route("/framework/avatar/get", signedIn((request, account) -> given(request, "role") && AVATARS.containsKey(request.get("role"))
                ? reply(0, "", fields("roleId", request.get("role"), "avatar", AVATARS.get(request.get("role"))))
                : reply(1, "该角色没有头像", null)));
        StandInServer.route("/framework/share", signedIn(FrameworkServer::share));
        StandInServer.route("/framework/share/page/", FrameworkServer::sharePage);
        StandInServer.route("/framework/redeem", signedIn(FrameworkServer::redeem));
        StandInServer.route("/framework/page/", FrameworkServer::page);
        StandInServer.route("/framework/", request -> {
            Map<String, String> report = new LinkedHashMap<>(request.form);
            report.put("report", request.path.substring("/framework/".length()));
            REPORTS.add(report);
            if ("data/online".equals(report.get("report")) && "account".equals(request.get("scope"))) {
                Map<String, String> account = byOpenId(request.get("gcOpenId"));
                if (account != null) {
                    long played = Long.parseLong(account.getOrDefault("played", "0"));
                    account.put("played", String.valueOf(played + Long.parseLong(request.get("seconds"))));
                }
            }
            return reply(0, "", null);
        });
    }

    private static StandInServer.Response bind(StandInServer.Request request) {
        Map<String, String> game = GAMES.get(String.valueOf(request.get("gameId")));
        if (game == null) {
            return reply(1, "unknown game", null);
        }
        Map<String, Object> refusal = new LinkedHashMap<>();
        refusal.put("promptMode", "Dialog");
        if ("0".equals(game.get("enableLogin"))) {
            refusal.put("loginDisableMsg", game.get("loginDisableMsg"));
            return reply(1, game.get("loginDisableMsg"), refusal);
        }
        String key = request.get("channelType") + "/" + request.get("channelUserId");
        Map<String, String> account = ACCOUNTS.get(key);
        String action = "login";
        if (account == null) {
            if ("0".equals(game.get("allowNewAccount"))) {
                refusal.put("loginDisableMsg", "暂停新用户注册");
                return reply(10018, "暂停新用户注册", refusal);
            }
            account = new ConcurrentHashMap<>();
            account.put("gcOpenId", "gc" + (ACCOUNTS.size() + 1));
            account.put("gcUserName", request.get("channelType") + "_" + request.get("channelUserName"));
            ACCOUNTS.put(key, account);
            action = "register";
        }
        JsonObject extra = new Gson().fromJson(request.get("extra"), JsonObject.class);
        Integer channelAge = extra != null && extra.has("token") ? ChannelApiService.sessionAge(extra.get("token").getAsString()) : null;
        if (channelAge != null) {
            account.put("age", String.valueOf(channelAge));
        }
        account.put("gcToken", UUID.randomUUID().toString());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gcOpenId", account.get("gcOpenId"));
        data.put("gcUserName", account.get("gcUserName"));
        data.put("gcToken", account.get("gcToken"));
        data.put("action", action);
        if (account.containsKey("age")) {
            int age = Integer.parseInt(account.get("age"));
            data.put("age", age);
            if (age < 18) {
                long played = Long.parseLong(account.getOrDefault("played", "0"));
                data.put("remainingTime", Math.max(0, MINOR_DAILY_SECONDS - played));
                data.put("antiaddictionMsg", "您今日的游戏时间已用完");
            }
        }
        return reply(0, "登录成功", data);
    }

    private interface AccountHandler {
        StandInServer.Response handle(StandInServer.Request request, Map<String, String> account) throws Exception;
    }

    /** A request answered only to the account its gcOpenId and gcToken name. */
    private static StandInServer.Handler signedIn(AccountHandler handler) {
        return request -> {
            Map<String, String> account = account(request);
            return account == null ? reply(401, "请先登录", null) : handler.handle(request, account);
        };
    }

    private static Map<String, String> account(StandInServer.Request request) {
        Map<String, String> account = byOpenId(request.get("gcOpenId"));
        return account != null && request.get("gcToken") != null && request.get("gcToken").equals(account.get("gcToken")) ? account : null;
    }

    /** A field the client sent with a value (a JSON null arrives as "null"). */
    private static boolean given(StandInServer.Request request, String name) {
        String value = request.get(name);
        return value != null && !value.isEmpty() && !"null".equals(value);
    }

    private static synchronized StandInServer.Response order(StandInServer.Request request, Map<String, String> account) {
        if (!given(request, "productId") || Integer.parseInt(request.get("productPrice")) <= 0) {
            return reply(1, "商品或金额错误", null);
        }
        Map<String, String> order = new LinkedHashMap<>(request.form);
        order.remove("gcToken");
        order.put("gcOrderId", "GC" + (ORDERS.size() + 1));
        order.put("status", "unpaid");
        ORDERS.put(order.get("gcOrderId"), order);
        return reply(0, "", fields("gcOrderId", order.get("gcOrderId"),
                "callbackUrl", "https://" + request.host + "/framework/pay/notify/" + order.get("gcOrderId")));
    }

    private static StandInServer.Response checkOrder(StandInServer.Request request, Map<String, String> account) {
        Map<String, String> order = ORDERS.get(String.valueOf(request.get("gcOrderId")));
        if (order == null || !order.get("gcOpenId").equals(account.get("gcOpenId"))) {
            return reply(1, "订单不存在", null);
        }
        return reply(0, "", fields("gcOrderId", order.get("gcOrderId"), "productId", order.get("productId"), "status", order.get("status")));
    }

    /** The game's servers, each with the account's role there as last reported. */
    private static StandInServer.Response serverList(StandInServer.Request request, Map<String, String> account) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> server : SERVERS.getOrDefault(request.get("gameId"), List.of())) {
            Map<String, String> entry = new LinkedHashMap<>(server);
            synchronized (REPORTS) {
                for (Map<String, String> report : REPORTS) {
                    if ("role/info".equals(report.get("report")) && account.get("gcOpenId").equals(report.get("gcOpenId"))
                            && server.get("serverId").equals(report.get("gameServerId"))) {
                        entry.put("roleId", report.get("roleId"));
                        entry.put("roleName", report.get("roleName"));
                    }
                }
            }
            list.add(entry);
        }
        return reply(0, "", fields("serverList", list));
    }

    private static StandInServer.Response uploadAvatar(StandInServer.Request request, Map<String, String> account) {
        if (!given(request, "roleId") || !given(request, "avatar")) {
            return reply(1, "请先进入角色并选择图片", null);
        }
        AVATARS.put(request.get("roleId"), request.get("avatar"));
        return reply(0, "", fields("roleId", request.get("roleId")));
    }

    private static StandInServer.Response share(StandInServer.Request request, Map<String, String> account) {
        if (!"1".equals(GAMES.getOrDefault(request.get("gameId"), new LinkedHashMap<>()).get("shareStatus"))) {
            return reply(1, "分享未开启", null);
        }
        Map<String, String> share = new LinkedHashMap<>(request.form);
        share.remove("gcToken");
        synchronized (SHARES) {
            SHARES.add(share);
            share.put("shareId", String.valueOf(SHARES.size()));
        }
        return reply(0, "", fields("shareId", share.get("shareId"),
                "shareUrl", "https://" + request.host + "/framework/share/page/" + share.get("shareId")));
    }

    private static StandInServer.Response sharePage(StandInServer.Request request) {
        int id = Integer.parseInt(request.path.substring("/framework/share/page/".length()));
        if (id < 1 || id > SHARES.size()) {
            return StandInServer.Response.text(404, "no share " + id);
        }
        Map<String, String> share = SHARES.get(id - 1);
        String image = share.containsKey("image") ? "<img src=\"data:image;base64," + share.get("image") + "\">" : "";
        return html(200, "<h1>" + share.get("title") + "</h1>" + image + "<p>" + share.get("desc") + "</p><p>" + share.get("publicMsg") + "</p>");
    }

    private static StandInServer.Response redeem(StandInServer.Request request, Map<String, String> account) {
        String rewards = REDEEM_CODES.get(request.get("gameId") + "/" + request.get("redeemCode"));
        if (rewards == null) {
            return reply(1, "兑换码无效", null);
        }
        if (!REDEEMED.add(request.get("redeemCode") + "/" + account.get("gcOpenId"))) {
            return reply(2, "兑换码已使用", null);
        }
        return reply(0, "兑换成功", fields("redeemCode", request.get("redeemCode"), "rewards", rewards));
    }

    /** The questionnaire (its answers are posted back as a report) and the account's user centre. */
    private static StandInServer.Response page(StandInServer.Request request) {
        Map<String, String> account = account(request);
        if (request.path.equals("/framework/page/questionnaire")) {
            return html(200, "<h1>游戏体验问卷</h1><form method=\"post\" action=\"/framework/questionnaire/answer\">"
                    + "<input type=\"hidden\" name=\"gcOpenId\" value=\"" + request.get("gcOpenId") + "\">"
                    + "<textarea name=\"answer\"></textarea><button>提交</button></form>");
        }
        if (!request.path.equals("/framework/page/userCenter")) {
            return StandInServer.Response.text(404, "no page " + request.path);
        }
        if (account == null) {
            return html(401, "<p>请先登录</p>");
        }
        StringBuilder orders = new StringBuilder();
        for (Map<String, String> order : ORDERS.values()) {
            if (order.get("gcOpenId").equals(account.get("gcOpenId"))) {
                orders.append("<li>").append(order.get("gcOrderId")).append(' ').append(order.get("productName")).append(' ').append(order.get("status")).append("</li>");
            }
        }
        return html(200, "<h1>用户中心</h1><p>" + account.get("gcUserName") + "</p><ul>" + orders + "</ul>");
    }

    /** Names and values, in their order. */
    private static Map<String, Object> fields(Object... namesAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return fields;
    }

    private static StandInServer.Response html(int status, String body) {
        return new StandInServer.Response(status, "text/html;charset=utf-8", body);
    }

    private static Map<String, String> byOpenId(String gcOpenId) {
        for (Map<String, String> account : ACCOUNTS.values()) {
            if (account.get("gcOpenId").equals(gcOpenId)) {
                return account;
            }
        }
        return null;
    }

    private static StandInServer.Response reply(int errCode, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errCode", errCode);
        reply.put("msg", msg);
        reply.put("data", data);
        return StandInServer.Response.json(reply);
    }
}
