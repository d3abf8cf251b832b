package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game SDK's servers: the open platform's OAuth authorize page and token endpoint (open.yixin.im)
 * and the game SDK API (game.yixin.im/api). It keeps games (id and secret, learnt at a game's
 * first token request; the exit ad and the latest package a test set for it), accounts, the OAuth
 * codes it handed out, the tokens it issued and the codes its bind-mobile step sent, and answers from
 * them: a code it never handed out, or a token it never issued, is refused. Its statistics part
 * (game.yixin.im/statistic) keeps each account's play-time reports (1 start, -1 end) and the SDK's
 * event uploads.
 */
public final class GameSdkServer implements Service {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long EXPIRES_IN = 30L * 24 * 3600;
    private static final Map<String, String> GAMES = new ConcurrentHashMap<>();
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String[]> REFRESH = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** Per game: its channel app's login settings, or the message its login-mode query is refused with. */
    private static final Map<String, Object> LOGIN_MODES = new ConcurrentHashMap<>();
    /** Per game: when it moved to this SDK (ms), for the tip to its older YX players. */
    private static final Map<String, Long> MOVED = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> EXIT_ADS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> PACKAGES = new ConcurrentHashMap<>();
    private static final Map<String, List<Integer>> PLAY_TIME = new ConcurrentHashMap<>();
    private static final List<String> STAT_UPLOADS = new CopyOnWriteArrayList<>();

    private static final class Account {
        final String id;
        String nick;
        String notice;
        boolean mobileBound;
        String mobile;
        boolean registered = true;

        Account(String id) {
            this.id = id;
            this.nick = id;
        }
    }

    /**
     * The user approves the game's login (in the YX app or its web page, a channel app or the music app): a one-time code for the
     * game, for the account, which is made on first use.
     */
    public static String authorize(String gameId, String accountId) {
        ACCOUNTS.computeIfAbsent(accountId, Account::new);
        String code = hex(8);
        CODES.put(code, new String[]{gameId, accountId});
        return code;
    }

    /** The account's mobile is bound, as the bind-mobile screen's verified code does. */
    public static void bindMobile(String accountId) {
        ACCOUNTS.computeIfAbsent(accountId, Account::new).mobileBound = true;
    }

    /**
     * A message the server holds for the account (for example a real-name notice); while it is set,
     * the account's info is answered with code 900 and this message.
     */
    public static void notice(String accountId, String message) {
        ACCOUNTS.computeIfAbsent(accountId, Account::new).notice = message;
    }

    /**
     * The account has not registered with the game SDK yet: its info says so, and the SDK sends it
     * to the certification page.
     */
    public static void unregistered(String accountId) {
        ACCOUNTS.computeIfAbsent(accountId, Account::new).registered = false;
    }

    /**
     * The game logs in through a channel app: its login-mode query names the app (oauthSource
     * "channel", or the music app's package).
     */
    public static void channelAppLogin(String gameId, String channelId, String packageName, String appName) {
        Map<String, Object> app = new HashMap<>();
        app.put("channelId", channelId);
        app.put("clientId", gameId);
        app.put("appDownloadUrl", "https://" + channelId + ".example/download");
        app.put("channelAppPackageName", packageName);
        app.put("openAppAuthLogin", true);
        app.put("channelAppName", appName);
        app.put("oauthSource", "channel");
        app.put("channelAppIcon", "");
        LOGIN_MODES.put(gameId, app);
    }

    /**
     * The game's login-mode query is refused (code 500) with this message; null: it is answered again (the SDK's
     * own login methods).
     */
    public static void refuseLoginMode(String gameId, String message) {
        if (message == null) {
            LOGIN_MODES.remove(gameId);
        } else {
            LOGIN_MODES.put(gameId, message);
        }
    }

    /** The game moved to this SDK at this time: the login screen tells older YX players. */
    public static void movedToSdk(String gameId, long time) {
        MOVED.put(gameId, time);
    }

    /** The exit ad the game's config carries from now on: its image and the page it opens (none: null, null). */
    public static void exitAd(String gameId, String image, String url) {
        if (image == null && url == null) {
            EXIT_ADS.remove(gameId);
            return;
        }
        Map<String, Object> ad = new HashMap<>();
        ad.put("image", image);
        ad.put("url", url);
        EXIT_ADS.put(gameId, ad);
    }

    /** A new package of the game is out (forced or not); the game info answers with it. */
    public static void publish(String gameId, int versionCode, String versionName, String url, boolean force) {
        Map<String, Object> game = new HashMap<>();
        game.put("gameId", gameId);
        game.put("versionCode", versionCode);
        game.put("versionName", versionName);
        game.put("url", url);
        game.put("forceUpgrade", force);
        PACKAGES.put(gameId, game);
    }

    /** The game's latest package is withdrawn: the game info has none again. */
    public static void withdraw(String gameId) {
        PACKAGES.remove(gameId);
    }

    /** The account's play-time reports so far: 1 play started, -1 play ended. */
    public static List<Integer> playTime(String accountId) {
        return new ArrayList<>(PLAY_TIME.getOrDefault(accountId, new ArrayList<>()));
    }

    /** The event uploads so far, each as its data ([{event, time: [ms, ...]}, ...]). */
    public static List<String> statUploads() {
        return new ArrayList<>(STAT_UPLOADS);
    }

    @Override
    public void install() {
        // a game with no channel app is unknown there: its players pick from the SDK's own login methods
        StandInServer.route("/api/aos/sdk/appLoginMode", r -> {
            Object mode = LOGIN_MODES.get(String.valueOf(r.get("gameId")));
            return mode == null ? reply(404, "msg", "游戏不存在")
                    : mode instanceof String ? reply(500, "msg", mode) : reply(200, "result", mode);
        });
        StandInServer.route("/api/sdk/new/time", r -> reply(200, "result",
                MOVED.getOrDefault(String.valueOf(r.get("gameId")), 0L)));
        StandInServer.route("/oauth/token", GameSdkServer::issueToken);
        StandInServer.route("/api/aos/sdk/yun/oauth2/access_token", GameSdkServer::issueChannelToken);
        // the open platform's authorize page: the user signs in (account) and approves, or denies; either way the
        // browser goes on to the platform's callback page, with a code for the game or an error
        StandInServer.route("/oauth/authorize", r -> {
            String callback = "https://open.yixin.im/resource/oauth2_callback.html?state=";
            if (r.get("deny") != null) {
                return StandInServer.Response.redirect(callback + "&error=access_denied");
            }
            return r.get("account") == null ? StandInServer.Response.text(200, "authorize " + r.get("client_id"))
                    : StandInServer.Response.redirect(callback + "&code=" + authorize(r.get("client_id"), r.get("account")));
        });
        StandInServer.route("/api/user/idCard/info", r -> {
            String[] grant = grant(r);
            if (grant == null) {
                return reply(401, "msg", "invalid access token");
            }
            if (!grant[0].equals(r.get("gameId"))) {
                return reply(403, "msg", "token of another game");
            }
            Account account = ACCOUNTS.get(grant[1]);
            if (account.notice != null) {
                return reply(900, "msg", account.notice);
            }
            Map<String, Object> info = new HashMap<>();
            info.put("accountId", account.id);
            info.put("nick", account.nick);
            info.put("icon", "");
            info.put("ingame", true);
            info.put("registerUser", account.registered);
            return reply(200, "userinfo", info);
        });
        StandInServer.route("/api/aos/sdk/config", r -> {
            Map<String, Object> config = new HashMap<>();
            config.put("exitConfig", EXIT_ADS.get(String.valueOf(r.get("gameId"))));
            return reply(200, "result", config);
        });
        StandInServer.route("/api/game/info", r -> {
            Map<String, Object> game = PACKAGES.get(String.valueOf(r.get("gameId")));
            return game == null ? reply(404, "msg", "no package") : reply(200, "game", game);
        });
        StandInServer.route("/statistic/stateful/app/start", r -> {
            String[] grant = grant(r);
            if (grant == null) {
                return reply(401, "msg", "invalid access token");
            }
            PLAY_TIME.computeIfAbsent(grant[1], a -> new CopyOnWriteArrayList<>()).add(Integer.parseInt(r.get("oauthLogin")));
            return reply(200);
        });
        StandInServer.route("/statistic/stateful/floatwindow/activity", r -> {
            if (grant(r) == null) {
                return reply(401, "msg", "invalid access token");
            }
            if (r.get("data") == null) {
                return reply(400, "msg", "no data");
            }
            STAT_UPLOADS.add(r.get("data"));
            return reply(200);
        });
        StandInServer.route("/api/exists/user/mobile", r -> {
            String[] grant = grant(r);
            return grant == null ? reply(401, "msg", "invalid access token")
                    : reply(200, "result", ACCOUNTS.get(grant[1]).mobileBound);
        });
        // the bind-mobile screen: a code sent to the mobile, then that code binds it to the account
        StandInServer.route("/api/aos/sdk/sendcode", r -> {
            String[] grant = grant(r);
            if (grant == null || r.get("mobile") == null) {
                return reply(grant == null ? 401 : 400, "msg", "invalid request");
            }
            SMS_CODES.put(r.get("mobile"), String.valueOf(100000 + RANDOM.nextInt(900000)));
            return reply(200);
        });
        StandInServer.route("/api/aos/sdk/verifycode", r -> {
            String[] grant = grant(r);
            if (grant == null) {
                return reply(401, "msg", "invalid access token");
            }
            String mobile = r.get("mobile");
            if (mobile == null || r.get("code") == null || !r.get("code").equals(SMS_CODES.get(mobile))) {
                return reply(413, "msg", "wrong code");
            }
            SMS_CODES.remove(mobile);
            ACCOUNTS.get(grant[1]).mobileBound = true;
            ACCOUNTS.get(grant[1]).mobile = mobile;
            return reply(200);
        });
    }

    /** The mobile the bind-mobile screen bound to the account (null before). */
    static String mobile(String accountId) {
        Account account = ACCOUNTS.get(accountId);
        return account == null ? null : account.mobile;
    }

    /** The last code the bind-mobile screen had sent to the mobile, as the phone would show it. */
    public static String smsCode(String mobile) {
        return SMS_CODES.get(mobile);
    }

    /** grant_type authorization_code (a code it handed out) or refresh_token (a token it issued). */
    private static StandInServer.Response issueToken(StandInServer.Request r) {
        String gameId = r.get("client_id");
        String secret = r.get("client_secret");
        if (gameId == null || !gameId.startsWith("ga") || secret == null
                || !secret.equals(GAMES.computeIfAbsent(gameId, id -> secret))) {
            return reply(403, "msg", "unknown client");
        }
        String[] grant = "refresh_token".equals(r.get("grant_type")) ? REFRESH.remove(String.valueOf(r.get("refresh_token")))
                : CODES.remove(String.valueOf(r.get("code")));
        return tokens(grant, gameId);
    }

    /**
     * The channel token endpoint: a code a channel app (or the music app) gave the game, for its app id (the game's),
     * or a token it issued to be renewed (grantType refresh_token, the refresh token in code).
     */
    private static StandInServer.Response issueChannelToken(StandInServer.Request r) {
        String code = String.valueOf(r.get("code"));
        return tokens("refresh_token".equals(r.get("grantType")) ? REFRESH.remove(code) : CODES.remove(code),
                String.valueOf(r.get("gameId")));
    }

    /** A token (and its refresh token) for the grant {gameId, accountId} when it is the game's. */
    private static StandInServer.Response tokens(String[] grant, String gameId) {
        if (grant == null || !grant[0].equals(gameId)) {
            return reply(401, "msg", "invalid grant");
        }
        String access = hex(16);
        String refresh = hex(16);
        TOKENS.put(access, grant);
        REFRESH.put(refresh, grant);
        return reply(200, "access_token", access, "expires_in", EXPIRES_IN, "refresh_token", refresh,
                "token_type", "bearer");
    }

    private static String token(StandInServer.Request r) {
        String token = r.get("access_token");
        if (token == null && r.headers.containsKey("Access_token")) {
            token = r.headers.get("Access_token").get(0);
        }
        return String.valueOf(token);
    }

    /**
     * {gameId, accountId} of the request's token: one this server issued, or, for a session of the
     * account-login server (oauth_source urs), that server's account.
     */
    static String[] grant(StandInServer.Request r) {
        String token = token(r);
        String ursAccount = UrsServer.account(token);
        if (TOKENS.get(token) == null && "urs".equals(r.get("oauth_source")) && ursAccount != null) {
            ACCOUNTS.computeIfAbsent("urs:" + ursAccount, id -> {
                Account account = new Account(id);
                account.mobileBound = !ursAccount.contains("@");
                return account;
            });
            return new String[]{String.valueOf(r.get("gameId")), "urs:" + ursAccount};
        }
        return TOKENS.get(token);
    }

    /** {"code": code, name: value, ...}; null values are left out. */
    static StandInServer.Response reply(int code, Object... fields) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                body.put((String) fields[i], fields[i + 1]);
            }
        }
        return StandInServer.Response.json(body);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
