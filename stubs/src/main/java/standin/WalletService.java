/*
 * Keeps accounts, orders and pending card-binding charges in static in-memory maps that every
 * instance shares, so the test helpers (openAccount, addOrder, markPaid) must run before the
 * requests that rely on them. Each route goes through answer, which finds the account by
 * outerAccountId, or by loginId when that is absent, and the order by orderId, and refuses with
 * 060002 or 060003 when either is missing. Binding a card takes two calls: send_sign_authcode
 * saves the request form under a new chargeId and sets a fresh SMS code, then sign checks that
 * code and adds the card. pay checks one challenge: a hashed pay password, the SMS code, or the
 * order id encrypted with the RSA key that get_ewallet_public_key hands out.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;

/**
 * Stand-in for the wallet server (host of com.netease.epay.sdk.base.BuildConfig.urlPrefix, path /sdk_api/v1/*.htm):
 * wallet accounts (pay passwords, bound cards, balance), the banks it binds cards of (by card number prefix), the
 * orders it is asked to collect, SMS codes it sends, the pay challenges it checks and the banks' online-bank pages. Billing: an order is paid only after a test's own {@link #markPaid} call; a pay
 * whose challenge passes on an unpaid order is answered "-100" (processing).
 */
public class WalletService implements Service {
    static final String PREFIX = "/sdk_api/v1/";
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> CHARGES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Card number prefix, bank id, bank name, card type; a credit card's bank asks its CVV2. */
    private static final String[][] BANKS = {
            {"622588", "CMB", "招商银行", "debit"},
            {"439225", "CMB", "招商银行", "credit"},
            {"621700", "CCB", "建设银行", "debit"},
            {"436742", "CCB", "建设银行", "credit"},
    };
    private static KeyPair keys;

    static final class Account {
        String shortPwd;
        String payPwd;
        String balance = "0.00";
        final List<Map<String, Object>> cards = new ArrayList<>();
        String smsCode;
    }

    static final class Order {
        String amount;
        boolean paid;
    }

    /** A wallet account with its six-digit short pay password (null: none set) and its long pay password. */
    public static void openAccount(String accountId, String shortPwd, String payPwd) {
        Account account = new Account();
        account.shortPwd = shortPwd;
        account.payPwd = payPwd;
        ACCOUNTS.put(accountId, account);
    }

    public static void bindCard(String accountId, String quickPayId, String bankName, String cardNoTail) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("quickPayId", quickPayId);
        card.put("bankName", bankName);
        card.put("cardType", "debit");
        card.put("cardNoTail", cardNoTail);
        ACCOUNTS.get(accountId).cards.add(card);
    }

    /** An order the wallet is asked to collect (the pay gate's order id and amount). */
    public static void addOrder(String orderId, String amount) {
        Order order = new Order();
        order.amount = amount;
        ORDERS.put(orderId, order);
    }

    /** Billing: the test says the money of this order arrived. */
    public static void markPaid(String orderId) {
        ORDERS.get(orderId).paid = true;
    }

    public static String lastSmsCode(String accountId) {
        return ACCOUNTS.get(accountId).smsCode;
    }

    @Override
    public void install() {
        StandInServer.route(PREFIX + "get_home_data.htm", r -> answer(r, true, (account, order) -> homeData(account, order)));
        StandInServer.route(PREFIX + "query_card_info.htm", r -> answer(r, false, (account, order) -> {
            String number = String.valueOf(r.get("cardNumber"));
            for (String[] bank : BANKS) {
                if (number.startsWith(bank[0])) {
                    Map<String, Object> m = ok();
                    m.putAll(bankOf(bank));
                    List<Map<String, Object>> same = new ArrayList<>();
                    for (String[] other : BANKS) {
                        if (other[3].equals(bank[3])) {
                            same.add(bankOf(other));
                        }
                    }
                    m.put("supportBanks", same);
                    return m;
                }
            }
            return fail("060004", "暂不支持该银行卡");
        }));
        StandInServer.route(PREFIX + "get_payGate_info_by_bank.htm", r -> answer(r, false, (account, order) -> {
            String bankId = com.google.gson.JsonParser.parseString(r.get("payGateInfo")).getAsJsonObject().get("bankId").getAsString();
            Map<String, Object> m = ok();
            Map<String, Object> gate = new LinkedHashMap<>();
            gate.put("isNeedCvv2", false);
            List<Map<String, Object>> agreements = new ArrayList<>();
            for (String[] bank : BANKS) {
                if (bank[1].equals(bankId)) {
                    gate.put("isNeedCvv2", (boolean) gate.get("isNeedCvv2") || "credit".equals(bank[3]));
                    agreements.add(Map.of("title", bank[2] + "快捷支付服务协议"));
                }
            }
            m.put("payGateInfo", gate);
            m.put("signAgreementInfos", agreements.subList(0, Math.min(1, agreements.size())));
            return m;
        }));
        StandInServer.route(PREFIX + "send_sign_authcode.htm", r -> answer(r, false, (account, order) -> {
            if (r.get("cardNumber") == null || r.get("mobile") == null) {
                return fail("060005", "请填写银行卡号和手机号");
            }
            account.smsCode = String.format("%06d", RANDOM.nextInt(1000000));
            String chargeId = "charge" + (CHARGES.size() + 1);
            CHARGES.put(chargeId, new LinkedHashMap<>(r.form));
            Map<String, Object> m = ok();
            m.put("chargeId", chargeId);
            return m;
        }));
        StandInServer.route(PREFIX + "sign.htm", r -> answer(r, false, (account, order) -> {
            Map<String, Object> charge = r.get("chargeId") == null ? null : CHARGES.get(r.get("chargeId"));
            if (charge == null || !String.valueOf(r.get("authCode")).equals(account.smsCode)) {
                return fail("060001", "验证码错误");
            }
            CHARGES.remove(r.get("chargeId"));
            String number = String.valueOf(charge.get("cardNumber"));
            String[] bank = null;
            for (String[] b : BANKS) {
                if (number.startsWith(b[0])) {
                    bank = b;
                }
            }
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("quickPayId", "qp" + RANDOM.nextInt(1000000));
            card.put("bankId", bank[1]);
            card.put("bankName", bank[2]);
            card.put("cardType", bank[3]);
            card.put("cardNoTail", number.substring(number.length() - 4));
            account.cards.add(card);
            Map<String, Object> m = ok();
            m.putAll(card);
            return m;
        }));
        StandInServer.route(PREFIX + "get_ewallet_public_key.htm", r -> answer(r, true, (account, order) -> {
            Map<String, Object> m = ok();
            m.put("publicKey", Base64.getEncoder().encodeToString(keys().getPublic().getEncoded()));
            return m;
        }));
        StandInServer.route(PREFIX + "send_auth_code.htm", r -> answer(r, true, (account, order) -> {
            account.smsCode = String.format("%06d", RANDOM.nextInt(1000000));
            return ok();
        }));
        StandInServer.route(PREFIX + "pay.htm", r -> answer(r, true, (account, order) -> {
            if (!challengePassed(r, account)) {
                return fail("060001", "sms".equals(r.get("challengeType")) ? "验证码错误" : "支付密码错误");
            }
            return order.paid ? ok() : fail("-100", "支付处理中");
        }));
        StandInServer.route(PREFIX + "query_H5_ebank_url.htm", r -> answer(r, true, (account, order) -> {
            for (Map<String, Object> bank : ebanks()) {
                if (bank.get("bankId").equals(r.get("bankId"))) {
                    Map<String, Object> m = ok();
                    m.put("h5EbankUrl", "https://pay.example/ebank/" + r.get("bankId") + "?orderId=" + r.get("orderId"));
                    return m;
                }
            }
            return fail("060006", "暂不支持该银行网银支付");
        }));
        StandInServer.route(PREFIX + "query_order_info.htm", r -> answer(r, true, (account, order) -> {
            Map<String, Object> m = ok();
            m.put("orderStatus", order.paid ? "PAID" : "UNPAID");
            return m;
        }));
    }

    private interface Answer {
        Map<String, Object> of(Account account, Order order) throws Exception;
    }

    private static Map<String, Object> bankOf(String[] bank) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("bankId", bank[1]);
        m.put("bankName", bank[2]);
        m.put("cardType", bank[3]);
        return m;
    }

    /** The account (outer account id or login id) and, where needed, order of the request, or the server's refusal. */
    private static StandInServer.Response answer(StandInServer.Request r, boolean needsOrder, Answer answer) throws Exception {
        String accountId = r.get("outerAccountId") != null ? r.get("outerAccountId") : r.get("loginId");
        Account account = accountId == null ? null : ACCOUNTS.get(accountId);
        Order order = r.get("orderId") == null ? null : ORDERS.get(r.get("orderId"));
        if (account == null) {
            return StandInServer.Response.json(fail("060002", "钱包账户不存在"));
        }
        if (order == null && needsOrder) {
            return StandInServer.Response.json(fail("060003", "订单不存在"));
        }
        return StandInServer.Response.json(answer.of(account, order));
    }

    private static boolean challengePassed(StandInServer.Request r, Account account) throws Exception {
        String content = r.get("validContent");
        if (content == null) {
            return false;
        }
        switch (String.valueOf(r.get("challengeType"))) {
            case "paypwd":
                if ("true".equals(r.get("hasShortPwd"))) {
                    return account.shortPwd != null
                            && content.equals(hex("SHA-256", r.get("shortPwdEncodeFactor") + account.shortPwd));
                }
                return account.payPwd != null && content.equals(hex("MD5", account.payPwd));
            case "sms":
                return content.equals(account.smsCode);
            case "pwdFree":
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keys().getPrivate());
                byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(content));
                return new String(plain, StandardCharsets.UTF_8).equals(r.get("orderId"));
            default:
                return false;
        }
    }

    private static Map<String, Object> homeData(Account account, Order order) {
        Map<String, Object> m = ok();
        m.put("hasShortPwd", account.shortPwd != null);
        m.put("accountState", "NATURAL");
        m.put("orderAmount", order.amount);
        Map<String, Object> balance = new LinkedHashMap<>();
        balance.put("balance", account.balance);
        balance.put("usable", new java.math.BigDecimal(account.balance).compareTo(new java.math.BigDecimal(order.amount)) >= 0);
        m.put("balanceInfo", balance);
        m.put("cards", account.cards);
        m.put("ebankInfo", Map.of("ebanks", ebanks()));
        return m;
    }

    /** The banks whose own online-bank page can pay an order: each bank the wallet knows, once. */
    private static List<Map<String, Object>> ebanks() {
        Map<Object, Map<String, Object>> banks = new LinkedHashMap<>();
        for (String[] bank : BANKS) {
            banks.put(bank[1], Map.of("bankId", bank[1], "bankName", bank[2]));
        }
        return new ArrayList<>(banks.values());
    }

    private static synchronized KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        return keys;
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("retcode", "000000");
        m.put("retdesc", "成功");
        return m;
    }

    private static Map<String, Object> fail(String code, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("retcode", code);
        m.put("retdesc", desc);
        return m;
    }
}
