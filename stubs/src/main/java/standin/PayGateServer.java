package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pay gate server (002's im.yixin.paysdk): the gate page of a trade (gate.example/pay/gate, the
 * pay_url a game server hands out), the order url of each pay tool (game.paysdk.example/pay/order) and the trade
 * calls under PayGateRequest.BASE_URL (/pay/...). It keeps the trades game servers open here, the vouchers of each
 * account, the pay tools it offers and the orders placed for a trade (a wallet order goes to {@link WalletService}).
 * Billing: a trade is unpaid until a test's own {@link #markPaid}; cancel drops the order placed for an unpaid
 * trade. Signed calls carry sign = MD5 of their other values, sorted and joined (the client's SignUtil).
 */
public class PayGateServer implements Service {
    static final String GATE = "http://gate.example/pay/";
    static final String ORDER = "http://game.paysdk.example/pay/order";

    /** The pay tools this gate offers, in order: pay tool type -> name. */
    public static final Map<Integer, String> PAY_TOOLS = new LinkedHashMap<>();
    /** Trades by trade serial id. */
    public static final Map<String, Trade> TRADES = new ConcurrentHashMap<>();
    private static final Map<String, List<Voucher>> VOUCHERS = new ConcurrentHashMap<>();

    static {
        PAY_TOOLS.put(0, "网易支付");
        PAY_TOOLS.put(1, "支付宝");
        PAY_TOOLS.put(16, "微信扫码支付");
        PAY_TOOLS.put(10, "网易支付H5");
        PAY_TOOLS.put(14, "微信支付");
        PAY_TOOLS.put(18, "微信H5支付");
    }

    public static final class Trade {
        public String serialId;
        /** The account paying: the one the gate page was opened for. */
        public String account;
        public String gameName;
        public String goodsDesc;
        public String price;
        public int count;
        public BigDecimal amount;
        public long createTime = System.currentTimeMillis();
        /** NOTPAY or SUCCESS. */
        public String status = "NOTPAY";
        public int payToolType = -1;
        public Voucher voucher;
        public String walletOrderId;
        /** Orders cancelled. */
        public int cancels;
        /** Prizes (name, exchange code) the trade won at the gate's cash-back activity. */
        public final List<String[]> prizes = new ArrayList<>();

        BigDecimal payAmount() {
            return voucher == null ? amount : voucher.actualAmount(amount);
        }
    }

    /** A reduction voucher: `discount` off a trade of at least `fullReduction`, until `deadline`. */
    public static final class Voucher {
        public String id;
        public String name;
        public BigDecimal discount;
        public BigDecimal fullReduction;
        public long deadline;

        boolean usableFor(BigDecimal amount) {
            return amount.compareTo(fullReduction) >= 0 && deadline > System.currentTimeMillis();
        }

        BigDecimal actualAmount(BigDecimal amount) {
            return amount.subtract(discount).max(new BigDecimal("0.01"));
        }
    }

    /** A game server opens a trade; the answer is the gate url it hands to the client. */
    public static String openTrade(String serialId, String gameName, String goodsDesc, String price, int count) {
        Trade trade = new Trade();
        trade.serialId = serialId;
        trade.gameName = gameName;
        trade.goodsDesc = goodsDesc;
        trade.price = price;
        trade.count = count;
        trade.amount = new BigDecimal(price).multiply(BigDecimal.valueOf(count)).stripTrailingZeros();
        TRADES.put(serialId, trade);
        return GATE + "gate?trade_serialid=" + serialId;
    }

    /** The account holds this voucher (in place of one with the same id). */
    public static void giveVoucher(String account, String voucherId, String name, String discount, String fullReduction, long deadline) {
        Voucher voucher = new Voucher();
        voucher.id = voucherId;
        voucher.name = name;
        voucher.discount = new BigDecimal(discount);
        voucher.fullReduction = new BigDecimal(fullReduction);
        voucher.deadline = deadline;
        List<Voucher> vouchers = VOUCHERS.computeIfAbsent(account, a -> new ArrayList<>());
        vouchers.removeIf(v -> v.id.equals(voucherId));
        vouchers.add(voucher);
    }

    /** Billing: the test says the money of this trade arrived (through the wallet too, when it paid there). */
    public static void markPaid(String serialId) {
        Trade trade = TRADES.get(serialId);
        trade.status = "SUCCESS";
        if (trade.walletOrderId != null) {
            WalletService.markPaid(trade.walletOrderId);
        }
    }

    /** The gate's cash-back activity gave this trade a prize, with the code to redeem it. */
    public static void givePrize(String serialId, String prizeName, String exchangeCode) {
        TRADES.get(serialId).prizes.add(new String[] {prizeName, exchangeCode});
    }

    @Override
    public void install() {
        StandInServer.route("/pay/gate", r -> trade(r, "trade_serialid", PayGateServer::gate));
        StandInServer.route("/pay/order", r -> trade(r, "trade_serialid", PayGateServer::order));
        StandInServer.route("/pay/scan/tradestatus", r -> trade(r, "trade_serialid", (q, t) -> {
            Map<String, Object> m = answer(200, "");
            m.put("status", t.status);
            return m;
        }));
        StandInServer.route("/pay/official/weixinh5pay/tradestatus", r -> trade(r, "tradeSerialid", (q, t) -> {
            Map<String, Object> m = answer(200, "");
            m.put("result", t.status);
            return m;
        }));
        StandInServer.route("/pay/trade_order/cancel", r -> trade(r, "tradeId", (q, t) -> {
            if ("SUCCESS".equals(t.status)) {
                return answer(3, "交易已支付");
            }
            // the order placed for the trade is dropped; the trade can be paid again
            t.payToolType = -1;
            t.voucher = null;
            t.walletOrderId = null;
            t.cancels++;
            Map<String, Object> m = answer(200, "");
            m.put("result", 1);
            return m;
        }));
        StandInServer.route("/pay/epay/getPayResult", r -> trade(r, "trade_serialid", PayGateServer::payResult));
    }

    private interface TradeHandler {
        Map<String, Object> handle(StandInServer.Request r, Trade trade);
    }

    private static StandInServer.Response trade(StandInServer.Request r, String key, TradeHandler handler) {
        Trade trade = TRADES.get(String.valueOf(r.get(key)));
        return StandInServer.Response.json(trade == null ? answer(404, "交易不存在") : handler.handle(r, trade));
    }

    /** The gate page: goods, the offered pay tools and the vouchers of the account paying. */
    private static Map<String, Object> gate(StandInServer.Request r, Trade trade) {
        if (!"NOTPAY".equals(trade.status)) {
            return answer(2, "交易已结束");
        }
        for (String key : new String[] {"yxAccount", "ursAccount", "thirdAccount"}) {
            if (r.get(key) != null) {
                trade.account = r.get(key);
            }
        }
        Map<String, Object> m = answer(200, "");
        m.put("gamename", trade.gameName);
        m.put("goodsprice", trade.price);
        m.put("coinPerYuan", "");
        m.put("goodsdesc4Coin", "");
        m.put("goodsdesc", trade.goodsDesc);
        m.put("bigIcon", "");
        m.put("goodsamount", trade.amount.toPlainString());
        m.put("goodscount", trade.count);
        m.put("trade_serialid", trade.serialId);
        m.put("createTime", trade.createTime);
        List<Map<String, Object>> tools = new ArrayList<>();
        for (Map.Entry<Integer, String> e : PAY_TOOLS.entrySet()) {
            Map<String, Object> tool = new LinkedHashMap<>();
            tool.put("payToolType", e.getKey());
            tool.put("name", e.getValue());
            tool.put("desc", "");
            tool.put("url", ORDER + "?trade_serialid=" + trade.serialId + "&payToolType=" + e.getKey());
            tool.put("iconUrl", "");
            tool.put("supportQRCode", Arrays.asList(8, 12, 16, 17).contains(e.getKey()));
            tools.add(tool);
        }
        m.put("payGateVOs", tools);
        List<Map<String, Object>> vouchers = new ArrayList<>();
        Voucher best = null;
        for (Voucher v : VOUCHERS.getOrDefault(String.valueOf(trade.account), new ArrayList<>())) {
            if (v.usableFor(trade.amount) && (best == null || v.discount.compareTo(best.discount) > 0)) {
                best = v;
            }
        }
        int usable = 0;
        for (Voucher v : VOUCHERS.getOrDefault(String.valueOf(trade.account), new ArrayList<>())) {
            boolean enabled = v.usableFor(trade.amount);
            usable += enabled ? 1 : 0;
            Map<String, Object> voucher = new LinkedHashMap<>();
            voucher.put("voucherId", v.id);
            voucher.put("payVoucherName", v.name);
            voucher.put("voucherType", 2);
            voucher.put("discountAmount", v.discount);
            voucher.put("fullReduction", v.fullReduction);
            voucher.put("deadLineTime", v.deadline);
            voucher.put("enabled", enabled);
            voucher.put("optimal", v == best);
            voucher.put("amount", trade.amount);
            voucher.put("actualAmount", v.actualAmount(trade.amount));
            if (!enabled) {
                voucher.put("errorMsg", "本单不可用");
                voucher.put("disableReasonList", List.of(v.deadline > System.currentTimeMillis()
                        ? "满" + v.fullReduction.toPlainString() + "元可用" : "已过期"));
            }
            vouchers.add(voucher);
        }
        m.put("voucherList", vouchers);
        m.put("voucherNumber", usable);
        m.put("activityList", new ArrayList<>());
        m.put("feedBackUrl", GATE + "feedback?trade_serialid=" + trade.serialId);
        m.put("feedBackRechargeUrl", GATE + "feedback?trade_serialid=" + trade.serialId + "&recharge=true");
        return m;
    }

    /** The order a pay tool places for the trade (with the voucher chosen), in the form that tool reads. */
    private static Map<String, Object> order(StandInServer.Request r, Trade trade) {
        if (!"NOTPAY".equals(trade.status)) {
            return answer(2, "交易已结束");
        }
        int type = Integer.parseInt(String.valueOf(r.get("payToolType")));
        if (!PAY_TOOLS.containsKey(type)) {
            return answer(5, "不支持的支付方式");
        }
        trade.voucher = null;
        if (r.get("voucherId") != null) {
            for (Voucher v : VOUCHERS.getOrDefault(String.valueOf(trade.account), new ArrayList<>())) {
                if (v.id.equals(r.get("voucherId")) && v.usableFor(trade.amount)) {
                    trade.voucher = v;
                }
            }
            if (trade.voucher == null) {
                return answer(6, "优惠券不可用");
            }
        }
        trade.payToolType = type;
        String amount = trade.payAmount().toPlainString();
        Map<String, Object> m = answer(200, "");
        if (type == 0) {
            trade.walletOrderId = "E" + trade.serialId;
            WalletService.addOrder(trade.walletOrderId, amount);
            m.put("epaySign", md5(r.get("epaySignSrc") + trade.walletOrderId));
            m.put("orderId", trade.walletOrderId);
        } else if (type == 1) {
            m.put("alipay_param", "out_trade_no=\"" + trade.serialId + "\"&subject=\"" + trade.goodsDesc
                    + "\"&total_fee=\"" + amount + "\"");
            m.put("trade_serialid", trade.serialId);
        } else if (Arrays.asList(8, 12, 16, 17).contains(type)) {
            m.put("code_img_url", GATE + "scan/qrcode?trade_serialid=" + trade.serialId);
        } else if (type == 10) {
            m.put("neteaseH5PayUrl", GATE + "h5/cashier?trade_serialid=" + trade.serialId);
        } else if (type == 14 || type == 15) {
            m.put("umfH5PayUrl", GATE + "umf/cashier?trade_serialid=" + trade.serialId);
            m.put("umfH5PayRetUrl", GATE + "umf/return?trade_serialid=" + trade.serialId);
        } else if (type == 18) {
            m.put("mwebUrl", GATE + "weixin/mweb?trade_serialid=" + trade.serialId);
            m.put("referer", "http://gate.example");
        }
        return m;
    }

    /** The result of a signed query: 250 while unpaid, else the trade record. */
    private static Map<String, Object> payResult(StandInServer.Request r, Trade trade) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (Arrays.asList("trade_serialid", "yx_pay_sdk_version", "access_token").contains(e.getKey())) {
                values.add(e.getValue());
            }
        }
        values.sort(null);
        if (values.size() != 3 || !md5(String.join("", values)).equals(r.get("sign"))) {
            return answer(401, "签名错误");
        }
        if (!"SUCCESS".equals(trade.status)) {
            return answer(250, "支付结果查询中");
        }
        Map<String, Object> m = answer(200, "");
        m.put("goodName", trade.goodsDesc);
        m.put("amount", trade.amount.toPlainString());
        m.put("actualAmount", trade.payAmount().toPlainString());
        m.put("payTime", System.currentTimeMillis());
        m.put("payToolTypeDesc", String.valueOf(PAY_TOOLS.get(trade.payToolType)));
        m.put("myPayTradeListUrl", GATE + "records?account=" + trade.account);
        List<Map<String, Object>> prizes = new ArrayList<>();
        for (String[] p : trade.prizes) {
            Map<String, Object> prize = new LinkedHashMap<>();
            prize.put("prizeName", p[0]);
            prize.put("exchangeCode", p[1]);
            prize.put("linkUrl", GATE + "prize?code=" + p[1]);
            prizes.add(prize);
        }
        if (prizes.isEmpty()) {
            Map<String, Object> none = new LinkedHashMap<>();
            none.put("activityListUrl", GATE + "activities");
            m.put("noAccessPrize", none);
        } else {
            m.put("payTradeActivityList", prizes);
        }
        return m;
    }

    private static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
