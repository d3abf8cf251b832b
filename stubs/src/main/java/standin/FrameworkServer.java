package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for program 001's framework server (gcframework.example): the games it knows with their
 * SDK config, the framework accounts bound to channel accounts, and what the framework reports
 * (roles, online time, user logs, heartbeats).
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

    static {
        Map<String, String> game = new ConcurrentHashMap<>();
        game.put("enableLogin", "1");
        game.put("loginDisableMsg", "");
        game.put("allowNewAccount", "1");
        game.put("isOfficial", "0");
        GAMES.put("301", game);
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
