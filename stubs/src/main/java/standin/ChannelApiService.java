package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for 001's channel API server (im.yixin.sdk's ProxyUtils, http://api.paysdk.example/api/...): accounts it
 * registered and the passwords it checks, sessions it issued, real names and the age they give, SMS captchas and
 * bound phones, alt accounts, orders made by the app or its web pay page (unpaid unless a test calls markPaid or
 * the account's coupons and crystals cover them), the coupons and crystals a test gives an account, role records,
 * the anti-addiction rules for minors (pay limits, 90 minutes of play a day, counted by
 * heartbeats), and the packages it hands out: the game's latest release (none until publishRelease) and the channel's
 * own app. Answers are {code, msg, data} with code "1" for success; a refused request (no session, bad phone,
 * wrong captcha, a minor's pay over the limit, play time used up) gets a 4xx status.
 */
public class ChannelApiService implements Service {

    private static final String API = "/api/";
    private static final long PLAY_LIMIT_MILLIS = 90 * 60 * 1000L;
    private static final long HEARTBEAT_MILLIS = 5 * 60 * 1000L;
    private static final String DOWNLOAD = "http://api.paysdk.example/download/";
    private static final String APP_PACKAGE = "yixin.apk";

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Account> sessions = new HashMap<>();
    private static final Map<String, String> captchas = new HashMap<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static final List<Map<String, String>> roles = new ArrayList<>();
    private static final Random random = new Random();
    private static int nextId = 1000;
    private static int releaseVersion;
    private static boolean releaseForced;

    private static class Account {
        String userId;
        String username;
        String password;
        String realName;
        String birthday;
        String mobile = "";
        double remain;
        Map<String, Double> coupons = new LinkedHashMap<>();
        List<Map<String, String>> smallAccounts = new ArrayList<>();
        LocalDate playDay;
        long playedMillis;
        long lastBeat;
    }

    private static class Order {
        String orderId;
        String cpOrderNo;
        Account account;
        double money;
        double ptbNum;
        String couponId;
        double coupon;
        double crystals;
        double charge;
        boolean paid;
    }

    @Override
    public void install() {
        route("member/init/ntoken", ChannelApiService::init);
        route("member/login/nst", ChannelApiService::login);
        route("member/accountOrPhoneExist/ntoken", r -> answer(accounts.containsKey(r.get("username")) ? "1" : "0", "", null));
        route("member/registByUserName/nst", ChannelApiService::register);
        route("member/sentSmsCaptcha/ntoken", ChannelApiService::sendCaptcha);
        route("member/realName", withSession(ChannelApiService::realName));
        route("member/bindOrUpdateUserPhone", withSession(ChannelApiService::bindPhone));
        route("member/saveDownLoadInfo", withSession((r, a) -> answer("1", "记录成功", null)));
        route("member/account/addAccount", withSession(ChannelApiService::addAccount));
        route("member/payInit", withSession(ChannelApiService::payInit));
        route("finance/antiAddition/pay", withSession(ChannelApiService::payCheck));
        route("finance/createOrder", withSession(ChannelApiService::createOrder));
        route("finance/wx/createOrder", ChannelApiService::webOrder);
        route("finance/completeOrderDjq", withSession(ChannelApiService::completeOrder));
        route("finance/zfb/payOrder/nst", withSession(ChannelApiService::walletOrder));
        route("member/order/isPaySucess", withSession(ChannelApiService::isPaid));
        route("member/gameDate", withSession(ChannelApiService::syncRole));
        route("member/antiAddition/heartbeat", withSession(ChannelApiService::heartbeat));
        StandInServer.route("/download/", ChannelApiService::download);
    }

    /** A test's own call: version {@code versionCode} of the game is out; with {@code force} older ones must update. */
    public static synchronized void publishRelease(int versionCode, boolean force) {
        releaseVersion = versionCode;
        releaseForced = force;
    }

    /** A test's own call: the player received this SMS. */
    public static synchronized String smsCode(String mobile) {
        return captchas.get(mobile);
    }

    /** A test's own call: the order was paid (for instance through the web pay page); answers what it charged. */
    public static synchronized double markPaid(String orderId) {
        pay(orders.get(orderId));
        return orders.get(orderId).charge;
    }

    /** A test's own call: the account gets a coupon worth {@code money}; answers its id. */
    public static synchronized String giveCoupon(String username, double money) {
        String couponId = "DJQ" + (nextId++);
        accounts.get(username).coupons.put(couponId, money);
        return couponId;
    }

    /** A test's own call: the account gets this many crystals (one is worth 1 yuan). */
    public static synchronized void giveCrystals(String username, double crystals) {
        accounts.get(username).remain += crystals;
    }

    /** A test's own look-up: the latest order made for this game order, or null. */
    public static synchronized String orderFor(String cpOrderNo) {
        String found = null;
        for (Order order : orders.values()) {
            if (cpOrderNo.equals(order.cpOrderNo) && (found == null || order.orderId.compareTo(found) > 0)) {
                found = order.orderId;
            }
        }
        return found;
    }

    /** A test's own call: the account has played this many minutes today. */
    public static synchronized void played(String username, int minutes) {
        Account account = accounts.get(username);
        account.playDay = LocalDate.now();
        account.playedMillis = minutes * 60000L;
        account.lastBeat = System.currentTimeMillis();
    }

    /** The role records synced so far. */
    public static synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    private interface SessionHandler {
        StandInServer.Response handle(StandInServer.Request request, Account account) throws Exception;
    }

    private static void route(String path, StandInServer.Handler handler) {
        StandInServer.route(API + path, r -> {
            synchronized (ChannelApiService.class) {
                return handler.handle(r);
            }
        });
    }

    private static StandInServer.Handler withSession(SessionHandler handler) {
        return r -> {
            Account account = sessions.get(r.get("token"));
            return account == null ? refuse(401, "401", "登录已失效，请重新登录") : handler.handle(r, account);
        };
    }

    private static StandInServer.Response init(StandInServer.Request r) {
        if (isEmpty(r.get("appInfo")) || isEmpty(r.get("appKey"))) {
            return answer("0", "应用未配置", null);
        }
        String release = "game-" + releaseVersion + ".apk";
        boolean update = releaseVersion > Integer.parseInt(r.get("versionCode"));
        return answer("1", "初始化成功", map("appId", r.get("appInfo"), "updateFlag", update, "updateForceFlag", update && releaseForced,
                "usernameRegistFlag", true, "appDownloadUrl", DOWNLOAD + APP_PACKAGE, "gameName", "game-" + releaseVersion,
                "downUrl", DOWNLOAD + release, "gamePackageSize", String.valueOf(packageBytes(release).length()),
                "updateTipInfo", "新版本 " + releaseVersion + (releaseForced ? "，须更新后进入游戏" : "")));
    }

    /** The packages handed out: the channel's app and the game's published release. */
    private static synchronized StandInServer.Response download(StandInServer.Request r) {
        String name = r.path.substring("/download/".length());
        if (!name.equals(APP_PACKAGE) && !(releaseVersion > 0 && name.equals("game-" + releaseVersion + ".apk"))) {
            return StandInServer.Response.text(404, "没有这个安装包");
        }
        return new StandInServer.Response(200, "application/vnd.android.package-archive", packageBytes(name));
    }

    private static String packageBytes(String name) {
        StringBuilder b = new StringBuilder();
        while (b.length() < 64 * 1024) {
            b.append(name).append(' ').append(b.length()).append('\n');
        }
        return b.toString();
    }

    private static StandInServer.Response login(StandInServer.Request r) {
        Account account = accounts.get(r.get("username"));
        if (account == null) {
            for (Account a : accounts.values()) {
                if (a.mobile.equals(r.get("username"))) {
                    account = a;
                }
            }
        }
        if (account == null) {
            return answer("1001", "账号不存在", null);
        }
        if (!account.password.equals(r.get("password"))) {
            return answer("1002", "密码错误", null);
        }
        return answer("1", "登录成功", loginData(account));
    }

    private static StandInServer.Response register(StandInServer.Request r) {
        String username = r.get("username");
        if (isEmpty(username) || isEmpty(r.get("password"))) {
            return refuse(400, "400", "账号和密码不能为空");
        }
        if (accounts.containsKey(username)) {
            return answer("1003", "该账号已存在", null);
        }
        Account account = new Account();
        account.userId = String.valueOf(nextId++);
        account.username = username;
        account.password = r.get("password");
        accounts.put(username, account);
        return answer("1", "注册成功", loginData(account));
    }

    private static Map<String, Object> loginData(Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return map("token", token, "userId", account.userId, "userName", account.username, "mobile", account.mobile,
                "isProve", account.realName == null ? "0" : "1", "realName", account.realName, "birthday", account.birthday,
                "age", age(account), "forceRealName", "1", "remain", String.valueOf(account.remain),
                "smallAccounts", account.smallAccounts);
    }

    private static StandInServer.Response realName(StandInServer.Request r, Account account) {
        String card = r.get("cardId");
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return answer("1004", "身份证号码有误", null);
        }
        if (isEmpty(r.get("realName")) || card.length() != 18 || birthday.isAfter(LocalDate.now())) {
            return answer("1004", "身份证号码有误", null);
        }
        account.realName = r.get("realName");
        account.birthday = card.substring(6, 14);
        return answer("1", "实名认证成功", map("uid", account.userId, "age", age(account)));
    }

    /** The age by the real-name record of the account this session is of; null for no session or no real name. */
    static synchronized Integer sessionAge(String token) {
        Account account = sessions.get(token);
        return account == null || account.birthday == null ? null : age(account);
    }

    private static int age(Account account) {
        if (account.birthday == null) {
            return 0;
        }
        return Period.between(LocalDate.parse(account.birthday, DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
    }

    private static StandInServer.Response sendCaptcha(StandInServer.Request r) {
        String mobile = r.get("mobile");
        if (mobile == null || !mobile.matches("1[0-9]{10}")) {
            return refuse(400, "1006", "手机号码格式有误");
        }
        captchas.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return answer("1", "发送成功", null);
    }

    private static StandInServer.Response bindPhone(StandInServer.Request r, Account account) {
        String mobile = r.get("mobile");
        if (captchas.get(mobile) == null || !captchas.get(mobile).equals(r.get("code"))) {
            return refuse(400, "1005", "验证码错误");
        }
        captchas.remove(mobile);
        account.mobile = mobile;
        return answer("1", "绑定成功", null);
    }

    private static StandInServer.Response addAccount(StandInServer.Request r, Account account) {
        if (isEmpty(r.get("smallAccountName"))) {
            return refuse(400, "400", "请输入账号");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        Map<String, String> small = new LinkedHashMap<>();
        small.put("smallAccountId", String.valueOf(nextId++));
        small.put("token", token);
        small.put("smallAccountName", r.get("smallAccountName"));
        account.smallAccounts.add(small);
        return answer("1", "添加成功", map("amallAccountId", small.get("smallAccountId"), "smallAccountName", small.get("smallAccountName"), "token", token));
    }

    /** The pay limits for minors: none under 8, 50 a payment from 8 to 15, 100 from 16 to 17. */
    private static StandInServer.Response payCheck(StandInServer.Request r, Account account) {
        double price = Double.parseDouble(r.get("price"));
        int age = age(account);
        if (account.realName == null) {
            return refuse(403, "901", "请先完成实名认证");
        }
        if (age < 8) {
            return refuse(403, "901", "未满8周岁的用户不能充值");
        }
        if (age < 16 && price > 50) {
            return refuse(403, "902", "未满16周岁的用户单次充值不能超过50元");
        }
        if (age < 18 && price > 100) {
            return refuse(403, "903", "未满18周岁的用户单次充值不能超过100元");
        }
        return answer("900", "可以充值", null);
    }

    /** The account's coupons (each can be used) and crystals. */
    private static StandInServer.Response payInit(StandInServer.Request r, Account account) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Double> c : account.coupons.entrySet()) {
            list.add(map("usable", true, "couponMoney", String.valueOf(c.getValue()), "couponId", c.getKey(), "couponType", 0,
                    "couponName", c.getValue() + "元代金券"));
        }
        return answer("1", "", map("couponNums", String.valueOf(list.size()), "couponList", list, "remain", account.remain));
    }

    private static StandInServer.Response createOrder(StandInServer.Request r, Account account) {
        Order order = newOrder(r, account);
        if (order == null) {
            return answer("1009", "代金券不可用", null);
        }
        return answer("1", "下单成功", map("orderId", order.orderId, "czBackPtb", "0"));
    }

    /**
     * The web pay page: its fields come Base64 (URL-safe), signed with the MD5 of the plain fields in name order; it
     * makes the order and sends the browser on to the WeChat app to pay what is left after coupon and crystals.
     */
    private static StandInServer.Response webOrder(StandInServer.Request r) throws Exception {
        Map<String, String> plain = new TreeMap<>();
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (!e.getKey().equals("sign")) {
                plain.put(e.getKey(), new String(Base64.getUrlDecoder().decode(e.getValue()), StandardCharsets.UTF_8));
            }
        }
        String signed = String.join("&", plain.entrySet().stream().map(String::valueOf).toArray(String[]::new));
        if (!PayGateServer.md5(signed).equals(r.get("sign"))) {
            return StandInServer.Response.text(400, "签名错误");
        }
        Account account = sessions.get(plain.get("token"));
        if (account == null) {
            return StandInServer.Response.text(401, "登录已失效，请重新登录");
        }
        r.form.putAll(plain);
        Order order = newOrder(r, account);
        return order == null ? StandInServer.Response.text(400, "代金券不可用")
                : StandInServer.Response.redirect("weixin://wap/pay?prepayid=" + order.orderId);
    }

    /** An unpaid order; null when its coupon is not one of the account's. */
    private static Order newOrder(StandInServer.Request r, Account account) {
        Order order = new Order();
        order.orderId = "YX" + (nextId++);
        order.cpOrderNo = r.get("cpOrderNo");
        order.account = account;
        order.money = Double.parseDouble(r.get("money"));
        JsonObject otherInfo = new Gson().fromJson(r.get("otherInfo"), JsonObject.class);
        if (otherInfo != null && otherInfo.has("ptbNum")) {
            order.ptbNum = otherInfo.get("ptbNum").getAsDouble();
        }
        if (otherInfo != null && otherInfo.has("couponId") && !isEmpty(otherInfo.get("couponId").getAsString())) {
            order.couponId = otherInfo.get("couponId").getAsString();
            if (!account.coupons.containsKey(order.couponId)) {
                return null;
            }
            order.coupon = account.coupons.get(order.couponId);
        }
        order.crystals = Math.min(order.ptbNum, Math.max(0, order.money - order.coupon));
        order.charge = Math.max(0, order.money - order.coupon - order.crystals);
        orders.put(order.orderId, order);
        return order;
    }

    /** An order its coupon and crystals cover. */
    private static StandInServer.Response completeOrder(StandInServer.Request r, Account account) {
        Order order = orders.get(r.get("orderId"));
        if (order == null || order.account != account) {
            return answer("1008", "订单不存在", null);
        }
        if (order.charge > 0 || account.remain < order.crystals) {
            return answer("1007", "水晶余额不足", null);
        }
        pay(order);
        return answer("1", "支付成功", null);
    }

    /** The order is paid: its coupon and crystals are spent. */
    private static void pay(Order order) {
        order.paid = true;
        order.account.remain -= order.crystals;
        order.account.coupons.remove(order.couponId);
    }

    private static StandInServer.Response walletOrder(StandInServer.Request r, Account account) {
        Order order = orders.get(r.get("orderId"));
        if (order == null || order.account != account) {
            return answer("1008", "订单不存在", null);
        }
        return answer("1", "", "out_trade_no=\"" + order.orderId + "\"&total_fee=\"" + order.charge + "\"");
    }

    private static StandInServer.Response isPaid(StandInServer.Request r, Account account) {
        for (Order order : orders.values()) {
            if (order.account == account && order.cpOrderNo.equals(r.get("cpOrderNo"))) {
                return answer("1", "", map("paySuccessFlag", order.paid, "orderId", order.orderId));
            }
        }
        return answer("1008", "订单不存在", null);
    }

    private static StandInServer.Response syncRole(StandInServer.Request r, Account account) {
        Map<String, String> role = new LinkedHashMap<>(r.form);
        role.put("userId", account.userId);
        roles.add(role);
        return answer("1", "同步成功", null);
    }

    /** Each heartbeat of a minor counts the time since the last one (at most one interval) as play. */
    private static StandInServer.Response heartbeat(StandInServer.Request r, Account account) {
        if (age(account) >= 18) {
            return answer("1", "", null);
        }
        long now = System.currentTimeMillis();
        if (!LocalDate.now().equals(account.playDay)) {
            account.playDay = LocalDate.now();
            account.playedMillis = 0;
        } else {
            account.playedMillis += Math.min(now - account.lastBeat, HEARTBEAT_MILLIS);
        }
        account.lastBeat = now;
        long left = PLAY_LIMIT_MILLIS - account.playedMillis;
        if (left <= 0) {
            return refuse(403, "901", "您今日的游戏时间已用完，请注意休息");
        }
        return answer("904", "您是未成年用户，今日剩余游戏时间" + left / 60000 + "分钟", null);
    }

    private static StandInServer.Response answer(String code, String msg, Object data) {
        return StandInServer.Response.json(map("code", code, "msg", msg, "data", data));
    }

    private static StandInServer.Response refuse(int status, String code, String msg) {
        return new StandInServer.Response(status, "application/json;charset=utf-8", new Gson().toJson(map("code", code, "msg", msg)));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
