package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the account-login (URS) server at auth.example, the one the URSdk stand-in talks to.
 * It keeps apps (id and key), accounts with passwords, SMS codes it sent (the third wrong try voids
 * one) and the sessions it gave out. An SMS login of a new mobile makes its account, which has no
 * password (a password login of it is refused with 609); other accounts are registered by a test
 * ({@link #register}) or on its registration page (reg.example). Its QQ/Weibo sign-in page hands the app a
 * session. It also answers the game SDK server's question about an account's attributes.
 */
public final class UrsServer implements Service {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> APPS = new ConcurrentHashMap<>();
    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final Map<String, Long> SMS_TIMES = new ConcurrentHashMap<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> WRONG_TRIES = new ConcurrentHashMap<>();

    public static void register(String account, String password) {
        PASSWORDS.put(account, password);
    }

    /** The last SMS code sent to the mobile, as the phone would show it. */
    public static String smsCode(String mobile) {
        return SMS_CODES.get(mobile);
    }

    /** The account a session token belongs to, or null. */
    public static String account(String token) {
        return token == null ? null : SESSIONS.get(token);
    }

    @Override
    public void install() {
        StandInServer.route("/yd/init", r -> {
            String id = GameSdkServer.hex(8);
            APPS.put(id, GameSdkServer.hex(16));
            return GameSdkServer.reply(200, "id", id, "key", APPS.get(id));
        });
        StandInServer.route("/yd/sms/send", r -> {
            if (!APPS.containsKey(String.valueOf(r.get("id")))) {
                return GameSdkServer.reply(401, "msg", "app not initialised");
            }
            Long last = SMS_TIMES.get(r.get("mobile"));
            if (last != null && System.currentTimeMillis() - last < 60_000) {
                return GameSdkServer.reply(411, "msg", "too frequent");
            }
            SMS_CODES.put(r.get("mobile"), String.valueOf(100000 + RANDOM.nextInt(900000)));
            SMS_TIMES.put(r.get("mobile"), System.currentTimeMillis());
            return GameSdkServer.reply(200);
        });
        StandInServer.route("/yd/sms/login", r -> {
            String mobile = r.get("mobile");
            if (mobile == null || r.get("code") == null || !r.get("code").equals(SMS_CODES.get(mobile))) {
                // the third wrong try voids the code sent
                if (mobile != null && SMS_CODES.containsKey(mobile) && WRONG_TRIES.merge(mobile, 1, Integer::sum) >= 3) {
                    SMS_CODES.remove(mobile);
                    return GameSdkServer.reply(415, "msg", "too many wrong codes");
                }
                return GameSdkServer.reply(413, "msg", "wrong code");
            }
            WRONG_TRIES.remove(mobile);
            SMS_CODES.remove(mobile);
            PASSWORDS.putIfAbsent(mobile, "");
            return session(mobile, mobile);
        });
        StandInServer.route("/yd/login", r -> {
            String account = r.get("account");
            String password = PASSWORDS.get(String.valueOf(account));
            if (password == null) {
                return GameSdkServer.reply(420, "msg", "no such account");
            }
            if (password.isEmpty()) {
                return GameSdkServer.reply(609, "msg", "no password: log in with an SMS code");
            }
            if (!password.equals(r.get("password"))) {
                return GameSdkServer.reply(460, "msg", "wrong password");
            }
            return session(account, account.contains("@") ? null : account);
        });
        // the game SDK server's question about an account of this server (the login screens ask it)
        StandInServer.route("/api/user/info/attribute", r -> {
            String password = PASSWORDS.get(String.valueOf(r.get("usr_account")));
            Map<String, Object> result = new HashMap<>();
            result.put("isUrsAccount", password != null);
            result.put("hasSetUrsPwd", password != null && !password.isEmpty());
            result.put("isEmailRegistered", password != null && r.get("usr_account").contains("@"));
            result.put("isYxAccount", false);
            return GameSdkServer.reply(200, "result", result);
        });
        StandInServer.route("/yd/ticket", r -> {
            if (account(r.get("token")) == null) {
                return GameSdkServer.reply(401, "msg", "not logged in");
            }
            String url = String.valueOf(r.get("url"));
            return GameSdkServer.reply(200, "recommendUrl", url + (url.contains("?") ? "&" : "?") + "ticket=" + GameSdkServer.hex(8));
        });
        // sign-in through QQ or Weibo (target 1, 3) for an app: the user signed in there (account) goes back to the
        // app's url with a session, "username=..&token=..", AES-encrypted with the app's key, in hex
        StandInServer.route("/outerLogin/oauth2/connect.do", r -> {
            String key = APPS.get(String.valueOf(r.get("id")));
            if (key == null || r.get("account") == null) {
                return StandInServer.Response.text(key == null ? 401 : 200, "sign in, target " + r.get("target"));
            }
            String token = GameSdkServer.hex(16);
            SESSIONS.put(token, r.get("account"));
            return StandInServer.Response.redirect(r.get("url") + "?result="
                    + encrypt("username=" + r.get("account") + "&token=" + token, key));
        });
        // the registration page: a new mobile with its password goes back to the page's url; a known one stays
        StandInServer.route("/reg/mobile", r -> {
            String mobile = r.get("mobile");
            if (mobile == null || r.get("password") == null || PASSWORDS.putIfAbsent(mobile, r.get("password")) != null) {
                return StandInServer.Response.text(200, mobile == null ? "register" : "already registered");
            }
            return StandInServer.Response.redirect(r.get("url"));
        });
    }

    private static String encrypt(String text, String hexKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(hexKey), "AES"));
            return HexFormat.of().formatHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static StandInServer.Response session(String account, String mobile) {
        String token = GameSdkServer.hex(16);
        SESSIONS.put(token, account);
        return GameSdkServer.reply(200, "token", token, "ssn", account, "username", account, "mobile", mobile);
    }
}
