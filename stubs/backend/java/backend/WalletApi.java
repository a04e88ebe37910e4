/*
 * Part of the backend stand-in (see Backend): the wallet. Balances, the balance statement, trades
 * (transfers and balance payments move money at once; Alipay/WeChat payments wait for the payment
 * service, which is not rebuilt: they stay unpaid until a test calls setPaid), withdrawals to
 * Alipay, pay passwords, voucher and discount-card templates and the cards issued to contacts, and
 * the receivables list.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WalletApi {
    /** Withdrawal fee rate the hub reads as "r", and withdrawals allowed a day. */
    static final String RATE = "0.006";
    static final int WITHDRAWS_PER_DAY = 3;
    static final double WITHDRAW_MIN = 50;
    /** Trade status: 0 paid, 1 waiting for the payment service, 2 failed, 4 no balance, 5 illegal. */
    static final int PAID = 0, WAITING = 1, FAILED = 2, NO_BALANCE = 4, ILLEGAL = 5;
    /** Statement row types (bt): 1 recharge, 2 withdrawal, 3 transfer, 4 consumption, 5 service income. */
    static final int BT_RECHARGE = 1, BT_WITHDRAW = 2, BT_TRANSFER = 3, BT_CONSUME = 4, BT_INCOME = 5;
    static final int TRADE_RECHARGE = 88, TRADE_TRANSFER = 4, TRADE_WITHDRAW = 0;

    static final class Trade {
        String tn, payer, dest, desc, msgId;
        int type, payMod, status;
        double fee, payerRemain, destRemain;
        long ts;
    }

    static final Map<String, Double> BALANCES = new HashMap<>();
    /** Statement rows by uri, oldest first. */
    static final Map<String, List<JSONObject>> ROWS = new HashMap<>();
    static final List<Trade> TRADES = new ArrayList<>();
    /** Encoded pay password by uid. */
    static final Map<Integer, String> PAY_PWD = new HashMap<>();
    static final Map<String, List<String>> ALIPAY_ACCOUNTS = new HashMap<>();
    /** Saved voucher (t 2) and card (t 1) templates by "uri/t"; issued coupons by id. */
    static final Map<String, JSONObject> TEMPLATES = new HashMap<>();
    static final Map<String, JSONObject> COUPONS = new HashMap<>();
    static int nextId;

    private WalletApi() {
    }

    static synchronized void register() {
        BALANCES.clear();
        ROWS.clear();
        TRADES.clear();
        PAY_PWD.clear();
        ALIPAY_ACCOUNTS.clear();
        TEMPLATES.clear();
        COUPONS.clear();
        nextId = 0;
        Backend.route("/exp/Balance.do", WalletApi::balance);
        Backend.route("/exp/BalanceList.do", WalletApi::balanceList);
        Backend.route("/exp/BalanceDetail.do", WalletApi::balanceDetail);
        Backend.route("/exp/CashInfo.do", WalletApi::cashInfo);
        Backend.route("/exp/Cash.do", WalletApi::cash);
        Backend.route("/exp/Trade.do", WalletApi::trade);
        Backend.route("/exp/TradeList.do", WalletApi::tradeList);
        Backend.route("/exp/TradeDetail.do", WalletApi::tradeDetail);
        Backend.route("/exp/Coupon.do", WalletApi::coupon);
        Backend.route("/exp/SaveCoupon.do", WalletApi::saveCoupon);
        Backend.route("/exp/CouponList.do", WalletApi::couponList);
        Backend.route("/exp/CouponInfo.do", WalletApi::couponInfo);
        Backend.route("GET /exp/CommentWkt.do", WalletApi::receivables);
    }

    /**
     * The payment service reports a trade paid (tests call this; nothing in the stand-in does):
     * a recharge credits the payer's balance, a service payment the receiver's. False when the
     * trade is unknown or not waiting.
     */
    public static synchronized boolean setPaid(String tn) {
        Trade t = trade(tn);
        if (t == null || t.status != WAITING) {
            return false;
        }
        t.status = PAID;
        t.destRemain = move(t.dest, t.fee, t.type == TRADE_RECHARGE ? BT_RECHARGE : BT_INCOME, t.tn, t.payMod, t.desc);
        t.payerRemain = t.payer.equals(t.dest) ? t.destRemain : balanceOf(t.payer);
        return true;
    }

    /** A recharge the payment service has reported paid (tests call this); returns its trade no. */
    public static synchronized String recharged(String uri, double fee) {
        Trade t = addTrade(TRADE_RECHARGE, 1, fee, uri, uri, "充值", WAITING);
        setPaid(t.tn);
        return t.tn;
    }

    /** payer pays dest for a service by Alipay (tests call this); it waits for setPaid. Returns its trade no. */
    public static synchronized String servicePayment(String payer, String dest, double fee, String desc) {
        return addTrade(2, 1, fee, payer, dest, desc, WAITING).tn;
    }

    /** u has created the pay password whose encoded form (Utility.encripher) is given (tests call this). */
    public static synchronized void setPayPassword(Data.User u, String encoded) {
        PAY_PWD.put(u.uid, encoded);
        u.payPwd = 1;
    }

    /** A user's balance (what Balance.do answers). */
    public static synchronized double balanceOf(String uri) {
        return BALANCES.getOrDefault(uri, 0d);
    }

    /**
     * Issues a card (t 1) or voucher (t 2) from su to the contact du, as sending its chat message
     * does; attrs are the message's attributes (du, t, n, c, af, ot, et, ne). Returns the coupon id.
     */
    public static synchronized String issueCoupon(String su, JSONObject attrs) throws Exception {
        String ci = "c" + (++nextId);
        COUPONS.put(ci, new JSONObject().put("ci", ci).put("su", su).put("du", attrs.getString("du"))
                .put("t", attrs.optInt("t")).put("n", attrs.optString("n")).put("ct", attrs.optInt("c"))
                .put("af", attrs.optInt("af")).put("ot", attrs.optInt("ot")).put("et", attrs.optLong("et"))
                .put("ne", attrs.optString("ne")).put("ia", 0));
        return ci;
    }

    /** How many cards and vouchers su has issued to du. */
    public static synchronized int couponsOf(String su, String du) {
        int n = 0;
        for (JSONObject c : COUPONS.values()) {
            n += c.optString("su").equals(su) && c.optString("du").equals(du) ? 1 : 0;
        }
        return n;
    }

    /** The contact paid a card's activation fee (payment service; tests call this): the issuer gets it. */
    public static synchronized void activateCoupon(String ci) throws Exception {
        JSONObject c = COUPONS.get(ci);
        c.put("ia", 1);
        move(c.getString("su"), c.optInt("af"), BT_INCOME, newTradeNo(), 0, "优惠卡激活费");
    }

    /** What uri has received from others in paid trades. */
    static synchronized double incomeOf(String uri) {
        double total = 0;
        for (Trade t : TRADES) {
            total += t.dest.equals(uri) && !t.payer.equals(uri) && t.status == PAID ? t.fee : 0;
        }
        return total;
    }

    private static Trade trade(String tn) {
        for (Trade t : TRADES) {
            if (t.tn.equals(tn)) {
                return t;
            }
        }
        return null;
    }

    private static String newTradeNo() {
        return String.format("T%s%04d", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()), ++nextId);
    }

    /** Adds delta to uri's balance and a statement row for it; returns the new balance. */
    private static double move(String uri, double delta, int bt, String tn, int payMod, String remark) {
        double b = Math.round((balanceOf(uri) + delta) * 100) / 100d;
        BALANCES.put(uri, b);
        JSONObject row = new JSONObject();
        try {
            row.put("bId", ++nextId).put("bt", bt).put("fee", delta).put("td", System.currentTimeMillis())
                    .put("b", b).put("tn", tn).put("pt", payMod).put("bak", remark == null ? "" : remark)
                    .put("ts", String.valueOf(bt == BT_WITHDRAW ? WAITING : PAID));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ROWS.computeIfAbsent(uri, k -> new ArrayList<>()).add(row);
        return b;
    }

    private static Trade addTrade(int type, int payMod, double fee, String payer, String dest, String desc, int status) {
        Trade t = new Trade();
        t.tn = newTradeNo();
        t.type = type;
        t.payMod = payMod;
        t.fee = fee;
        t.payer = payer;
        t.dest = dest;
        t.desc = desc;
        t.status = status;
        t.ts = System.currentTimeMillis();
        t.payerRemain = balanceOf(payer);
        t.destRemain = balanceOf(dest);
        TRADES.add(t);
        return t;
    }

    private static boolean payPasswordOk(Data.User u, String encoded) {
        return encoded != null && encoded.equals(PAY_PWD.get(u.uid));
    }

    private static synchronized Object balance(Backend.Request r) {
        Data.User u = r.user();
        return u == null ? relogin() : Backend.ok("b", balanceOf(u.uri), "r", RATE);
    }

    private static synchronized Object balanceList(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return relogin();
        }
        int count = Integer.parseInt(r.q("c"));
        int cursor = Integer.parseInt(r.q("bId"));
        List<JSONObject> rows = ROWS.getOrDefault(u.uri, new ArrayList<>());
        JSONArray list = new JSONArray();
        for (int i = rows.size() - 1; i >= 0 && list.length() < count; i--) {
            if (cursor == 0 || rows.get(i).optInt("bId") < cursor) {
                list.put(rows.get(i));
            }
        }
        return Backend.ok("bList", list);
    }

    private static synchronized Object balanceDetail(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return relogin();
        }
        for (JSONObject row : ROWS.getOrDefault(u.uri, new ArrayList<>())) {
            if (row.optString("tn").equals(r.q("tn"))) {
                JSONObject answer = Backend.ok();
                for (java.util.Iterator<String> k = row.keys(); k.hasNext(); ) {
                    String key = k.next();
                    answer.put(key, row.get(key));
                }
                return answer.put("pd", row.get("td"));
            }
        }
        return Backend.fail(1052, "没有这笔交易");
    }

    private static int withdrawalsToday(String uri) {
        int n = 0;
        for (Trade t : TRADES) {
            if (t.type == TRADE_WITHDRAW && t.payer.equals(uri) && t.ts >= since(4)) {
                n++;
            }
        }
        return n;
    }

    private static synchronized Object cashInfo(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return relogin();
        }
        return Backend.ok("ct", WITHDRAWS_PER_DAY - withdrawalsToday(u.uri),
                "al", new JSONArray(ALIPAY_ACCOUNTS.getOrDefault(u.uri, new ArrayList<>())));
    }

    private static synchronized Object cash(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return relogin();
        }
        JSONObject b = r.body;
        String account = b.optString("ap");
        double amount = b.optDouble("a", 0);
        if (!payPasswordOk(u, b.optString("p", null))) {
            return Backend.fail(1004, "支付密码错误");
        }
        if (account.isEmpty() || amount < WITHDRAW_MIN || withdrawalsToday(u.uri) >= WITHDRAWS_PER_DAY) {
            return Backend.fail(1052, "操作失败");
        }
        if (amount > balanceOf(u.uri)) {
            return Backend.fail(1052, "余额不足");
        }
        Trade t = addTrade(TRADE_WITHDRAW, 1, amount, u.uri, "alipay:" + account, "提现至支付宝 " + account, WAITING);
        t.payerRemain = move(u.uri, -amount, BT_WITHDRAW, t.tn, 1, t.desc);
        List<String> used = ALIPAY_ACCOUNTS.computeIfAbsent(u.uri, k -> new ArrayList<>());
        if (!used.contains(account)) {
            used.add(account);
        }
        return Backend.ok("tn", t.tn);
    }

    /** Trade.do: p 0 pays from the balance with the pay password; p 1 Alipay / 2 WeChat wait for the payment service. */
    private static synchronized Object trade(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return relogin();
        }
        JSONObject b = r.body;
        int type = b.optInt("t");
        int payMod = b.optInt("p");
        double fee = b.optDouble("f", 0);
        String dest = (b.optInt("dt") == 1 ? "u" : "e") + b.optInt("di");
        String desc = b.optString("d");
        if (fee <= 0 || payMod < 0 || payMod > 2 || (payMod == 0 && dest.equals(u.uri))) {
            return Backend.ok("s", ILLEGAL);
        }
        if (payMod != 0) {
            Trade t = addTrade(type, payMod, fee, u.uri, dest, desc, WAITING);
            t.msgId = b.optString("mi", null);
            return Backend.ok("s", WAITING, "tn", t.tn);
        }
        if (!payPasswordOk(u, b.optString("pp", null))) {
            return Backend.ok("s", FAILED);
        }
        if (fee > balanceOf(u.uri)) {
            return Backend.ok("s", NO_BALANCE);
        }
        Trade t = addTrade(type, 0, fee, u.uri, dest, desc, PAID);
        t.msgId = b.optString("mi", null);
        boolean transfer = type == TRADE_TRANSFER;
        t.payerRemain = move(u.uri, -fee, transfer ? BT_TRANSFER : BT_CONSUME, t.tn, 0, desc);
        t.destRemain = move(dest, fee, transfer ? BT_TRANSFER : BT_INCOME, t.tn, 0, desc);
        return Backend.ok("s", PAID, "tn", t.tn);
    }

    private static String nameOf(String uri) {
        for (Data.User other : Data.USERS.values()) {
            if (other.uri.equals(uri)) {
                return other.name;
            }
        }
        return uri.startsWith("alipay:") ? "提现" : uri;
    }

    private static JSONObject tradeJson(Trade t, String me) throws Exception {
        boolean income = t.dest.equals(me);
        String other = income ? t.payer : t.dest;
        return new JSONObject().put("tn", t.tn).put("t", t.type).put("f", t.fee).put("ft", income ? 1 : 2)
                .put("r", income ? t.destRemain : t.payerRemain).put("ts", t.ts).put("s", t.status)
                .put("td", other.equals(me) ? "" : nameOf(other)).put("d", t.desc).put("p", t.payMod);
    }

    private static synchronized Object tradeList(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return relogin();
        }
        int ft = Integer.parseInt(r.q("ft"));
        int count = Integer.parseInt(r.q("c"));
        int skip = Integer.parseInt(r.q("p")) * count;
        JSONArray list = new JSONArray();
        for (int i = TRADES.size() - 1; i >= 0 && list.length() < count; i--) {
            Trade t = TRADES.get(i);
            boolean income = t.dest.equals(u.uri);
            if ((income || t.payer.equals(u.uri)) && (ft == 0 || (ft == 1) == income) && skip-- <= 0) {
                list.put(tradeJson(t, u.uri));
            }
        }
        return Backend.ok("s", list);
    }

    private static synchronized Object tradeDetail(Backend.Request r) throws Exception {
        Data.User u = r.user();
        Trade t = trade(r.q("tn"));
        if (u == null || t == null || !(t.payer.equals(u.uri) || t.dest.equals(u.uri))) {
            return Backend.fail(1052, "没有这笔交易");
        }
        JSONObject json = tradeJson(t, u.uri);
        JSONObject answer = Backend.ok();
        for (java.util.Iterator<String> k = json.keys(); k.hasNext(); ) {
            String key = k.next();
            answer.put(key, json.get(key));
        }
        return answer;
    }

    /** Pwd.do with t 2 (AccountApi hands it here): create with an SMS code (vc), or change with the old one (op). */
    static synchronized Object payPwd(Backend.Request r) {
        JSONObject b = r.body;
        String pwd = b.optString("pwd");
        if (b.has("vc")) {
            Data.User u = Data.userByPhone(b.optString("pn"));
            if (u == null || !AccountApi.takeCode(b.optString("pn"), b.optString("vc"))) {
                return Backend.fail(1001, "验证码错误");
            }
            PAY_PWD.put(u.uid, pwd);
            u.payPwd = 1;
            return Backend.ok();
        }
        Data.User u = r.user();
        if (u == null) {
            return relogin();
        }
        if (!payPasswordOk(u, b.optString("op", null))) {
            return Backend.fail(1006, "原密码错误");
        }
        PAY_PWD.put(u.uid, pwd);
        return Backend.ok();
    }

    private static JSONObject template(String uri, int t) {
        return TEMPLATES.getOrDefault(uri + "/" + t, new JSONObject());
    }

    private static synchronized Object coupon(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return relogin();
        }
        JSONObject answer = Backend.ok();
        JSONObject saved = template(u.uri, Integer.parseInt(r.q("t")));
        for (java.util.Iterator<String> k = saved.keys(); k.hasNext(); ) {
            String key = k.next();
            answer.put(key, saved.get(key));
        }
        return answer;
    }

    private static synchronized Object saveCoupon(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return relogin();
        }
        JSONObject b = r.body;
        int t = b.optInt("t");
        JSONObject saved = new JSONObject().put("ct", b.optInt("c")).put("et", b.optLong("et")).put("ne", b.optString("ne"));
        if (t == 1) {
            saved.put("n", b.optString("n")).put("af", b.optInt("af")).put("ot", b.optInt("ot"));
        }
        TEMPLATES.put(u.uri + "/" + t, saved);
        return Backend.ok();
    }

    private static synchronized Object couponList(Backend.Request r) throws Exception {
        int t = Integer.parseInt(r.q("t"));
        JSONArray list = new JSONArray();
        for (JSONObject c : COUPONS.values()) {
            if (c.getString("su").equals(r.q("su")) && c.getString("du").equals(r.q("du")) && (t == 0 || c.getInt("t") == t)) {
                list.put(new JSONObject().put("ci", c.get("ci")).put("t", c.get("t")).put("ct", c.optInt("ct"))
                        .put("ia", c.get("ia")).put("ot", c.optInt("ot")));
            }
        }
        return Backend.ok("s", list);
    }

    private static synchronized Object couponInfo(Backend.Request r) throws Exception {
        JSONObject c = COUPONS.get(r.q("ci"));
        if (c == null) {
            return Backend.fail(1052, "卡券不存在");
        }
        return Backend.ok("n", c.optString("n"), "ct", c.optInt("ct"), "af", c.optInt("af"), "ia", c.get("ia"),
                "et", c.optLong("et"), "ot", c.optInt("ot"), "ne", c.optString("ne"));
    }

    /** Start of this year (qt 1), month (2), week (3) or day (4). */
    private static long since(int qt) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (qt == 1) {
            c.set(Calendar.DAY_OF_YEAR, 1);
        } else if (qt == 2) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (qt == 3) {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        }
        return c.getTimeInMillis();
    }

    /** Receivables: paid payments received (recharges aside) in the period, all through the platform (st 1). */
    private static synchronized Object receivables(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return relogin();
        }
        int st = Integer.parseInt(r.q("st"));
        long from = since(Integer.parseInt(r.q("qt")));
        int count = Integer.parseInt(r.q("count"));
        int skip = Integer.parseInt(r.q("page")) * count;
        double total = 0;
        JSONArray list = new JSONArray();
        for (int i = TRADES.size() - 1; i >= 0; i--) {
            Trade t = TRADES.get(i);
            if (t.dest.equals(u.uri) && !t.payer.equals(u.uri) && t.status == PAID && t.ts >= from && (st == 0 || st == 1)) {
                total += t.fee;
                if (skip-- <= 0 && list.length() < count) {
                    list.put(new JSONObject().put("bId", t.tn).put("desc", t.desc).put("fee", String.format("%.2f", t.fee))
                            .put("st", "1").put("td", String.valueOf(t.ts)).put("tn", t.tn));
                }
            }
        }
        return Backend.ok("tf", String.format("%.2f", total), "bList", list);
    }

    private static Object relogin() {
        return Backend.fail(1004, "请重新登录");
    }
}
