package standin;

import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game SDK server's floating-window endpoints (game.yixin.im/api/aos/sdk/...): the
 * popup messages shown after login, the announcements (the bubble's message and the message
 * centre), the panel's modules, the user's info and the invite codes. The operator's side (a test,
 * a launcher step) sends popups and announcements to an account and lists modules with the static
 * methods; the account of a request is the one GameSdkServer issued its token to. A popup is
 * delivered once; announcement clicks and the code an account was invited with are kept.
 */
public final class FloaterServer implements Service {
    private static final String BASE = "/api/aos/sdk";
    private static final Map<String, List<Map<String, Object>>> POPUPS = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, Object>>> ANNOUNCEMENTS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> MODULES = new ConcurrentHashMap<>();
    private static final Map<String, String> INVITE_CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> INVITED_BY = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> CLICKED = new ConcurrentHashMap<>();

    private static List<Map<String, Object>> of(Map<String, List<Map<String, Object>>> lists, String account) {
        return lists.computeIfAbsent(account, a -> new CopyOnWriteArrayList<>());
    }

    /** A text popup (type 5) for the account; its button opens url. */
    public static void textPopup(String account, String id, String title, String content, String url, String buttonCopy,
                                 String closable) {
        of(POPUPS, account).add(fields("id", id, "type", 5, "title", title, "content", content, "url", url,
                "buttonCopy", buttonCopy, "enableClose", Boolean.parseBoolean(closable)));
    }

    /** An image popup (type 4) for the account; tapping the image opens url. */
    public static void imagePopup(String account, String id, String title, String imageUrl, String url, String closable) {
        of(POPUPS, account).add(fields("id", id, "type", 4, "title", title, "imageUrl", imageUrl, "url", url,
                "enableClose", Boolean.parseBoolean(closable)));
    }

    /** An announcement to the account; the newest one it has not clicked is the bubble's message. */
    public static void announce(String account, String messageId, String title, String url) {
        of(ANNOUNCEMENTS, account).add(fields("messageId", messageId, "title", title, "url", url));
    }

    /** A panel module (one per code), listed by seq; count is its badge. */
    public static void module(String seq, String code, String name, String url, String count) {
        MODULES.put(code, fields("seq", Integer.parseInt(seq), "code", code, "name", name, "url", url,
                "reactTypeUrl", url, "count", Integer.parseInt(count)));
    }

    /** An invite code handed out by the inviter account. */
    public static void inviteCode(String code, String inviter) {
        INVITE_CODES.put(code, inviter);
    }

    /** The inviter whose code the account entered, or null. */
    public static String invitedBy(String account) {
        return INVITED_BY.get(account);
    }

    /** The announcements the account has clicked. */
    public static Set<String> clicked(String account) {
        return CLICKED.getOrDefault(account, Set.of());
    }

    @Override
    public void install() {
        StandInServer.route(BASE + "/dialog/message/list", r -> withAccount(r, account -> {
            List<Map<String, Object>> pending = of(POPUPS, account);
            List<Map<String, Object>> list = new ArrayList<>(pending);
            pending.removeAll(list);
            return GameSdkServer.reply(200, "result", list);
        }));
        StandInServer.route(BASE + "/floatWindowMessageInfo", r -> withAccount(r, account -> {
            Map<String, Object> latest = new HashMap<>();
            for (Map<String, Object> message : of(ANNOUNCEMENTS, account)) {
                if (!clicked(account).contains(message.get("messageId"))) {
                    latest = message;
                }
            }
            return GameSdkServer.reply(200, "floatWindowMessageResp", latest);
        }));
        StandInServer.route(BASE + "/list/floatWindowMessage",
                r -> withAccount(r, account -> GameSdkServer.reply(200, "floatWindowMessageList", of(ANNOUNCEMENTS, account))));
        StandInServer.route(BASE + "/msgClick", r -> withAccount(r, account -> {
            String id = JsonParser.parseString(String.valueOf(r.get("content"))).getAsJsonObject()
                    .get("messageId").getAsString();
            CLICKED.computeIfAbsent(account, a -> ConcurrentHashMap.newKeySet()).add(id);
            return GameSdkServer.reply(200);
        }));
        StandInServer.route(BASE + "/module", r -> withAccount(r, account -> GameSdkServer.reply(200, "moduleList", MODULES.values())));
        StandInServer.route(BASE + "/my/user/info", r -> withAccount(r, account ->
                GameSdkServer.reply(200, "result", fields("account", account, "nick", account,
                        "mobile", GameSdkServer.mobile(account)))));
        StandInServer.route(BASE + "/my/add/user/client/invite/code", r -> withAccount(r, account -> {
            String inviter = INVITE_CODES.get(String.valueOf(r.get("code")));
            if (inviter == null) {
                return GameSdkServer.reply(404, "msg", "no such invite code");
            }
            INVITED_BY.putIfAbsent(account, inviter);
            return GameSdkServer.reply(200);
        }));
        StandInServer.route(BASE + "/my/user/invite/code/info", r -> withAccount(r, account -> {
            String inviter = INVITED_BY.get(account);
            return inviter == null ? GameSdkServer.reply(404, "msg", "not invited")
                    : GameSdkServer.reply(200, "result", fields("nick", inviter, "icon", ""));
        }));
    }

    private interface AccountHandler {
        StandInServer.Response handle(String account) throws Exception;
    }

    /** The request's account (its token's), or 401. */
    private static StandInServer.Response withAccount(StandInServer.Request r, AccountHandler handler) throws Exception {
        String[] grant = GameSdkServer.grant(r);
        return grant == null ? GameSdkServer.reply(401, "msg", "invalid access token") : handler.handle(grant[1]);
    }

    private static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }
}
