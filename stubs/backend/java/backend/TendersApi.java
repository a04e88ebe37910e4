/*
 * Part of the backend stand-in (see Backend): tasks (tenders) and bids. Tasks are published outside
 * the app (publish() stands for the publishing side); users read them, invite contacts to view
 * them, write, save and send bids, list their bids by status, and browse the task zone and the
 * ranking of winning companies.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TendersApi {

    /** A published task; index lists point into the app's string arrays. */
    public static final class Tender {
        public int ti;
        public String publisher = "";
        public String title = "";
        public String description = "";
        public int grade;
        public int amount;
        public long deadline;
        public long announce;
        /** Status in the task zone: 1 inviting bids, 2 closed (a winner named in winner). */
        public int status = 1;
        public String winner = "";
        public int[] types = {};
        public int[] regions = {};
        public int[] items = {};
        public List<String> images = new ArrayList<>();
        /** Phone numbers the task was shown to (InviteReview adds to it). */
        public List<String> invited = new ArrayList<>();
    }

    static final class Bid {
        int bi;
        int ti;
        int uid;
        JSONObject fields;
        boolean sent;
        long groupId;
        long confirmTime;
    }

    static final Map<Integer, Tender> TENDERS = new LinkedHashMap<>();
    static final Map<Integer, Bid> BIDS = new LinkedHashMap<>();
    /** Companies and the tasks they won (BidderList). */
    static final Map<String, Integer> WINS = new LinkedHashMap<>();
    static final List<JSONObject> INVITES = new ArrayList<>();
    static int nextId;
    static long nextGroup;

    private TendersApi() {
    }

    static void register() {
        TENDERS.clear();
        BIDS.clear();
        WINS.clear();
        INVITES.clear();
        nextId = 100;
        nextGroup = 700000;
        Backend.route("/exp/TenderList.do", TendersApi::tenderList);
        Backend.route("/exp/TenderDetail.do", TendersApi::tenderDetail);
        Backend.route("/exp/InviteReview.do", TendersApi::inviteReview);
        Backend.route("/exp/BidDetail.do", TendersApi::bidDetail);
        Backend.route("/exp/Bid.do", TendersApi::bid);
        Backend.route("/exp/SendBid.do", TendersApi::sendBid);
        Backend.route("/exp/BidList.do", TendersApi::bidList);
        Backend.route("/exp/QueryTender.do", TendersApi::queryTender);
        Backend.route("/exp/BidderList.do", TendersApi::bidderList);
    }

    /** Publishes a task, as the publishing side would; returns it with its new id. */
    public static synchronized Tender publish(Tender t) {
        t.ti = ++nextId;
        TENDERS.put(t.ti, t);
        return t;
    }

    /** Closes a task with its winning company, which counts in the ranking. */
    public static synchronized void award(int ti, String company) {
        Tender t = TENDERS.get(ti);
        t.status = 2;
        t.winner = company;
        WINS.merge(company, 1, Integer::sum);
        for (Bid b : BIDS.values()) {
            if (b.ti == ti && b.sent && company.equals(b.fields.optString("cn"))) {
                b.confirmTime = System.currentTimeMillis();
                b.groupId = ++nextGroup;
            }
        }
    }

    /** The invitations sent so far ({t, ri, rl, d, gi, from}), oldest first. */
    public static synchronized List<JSONObject> invites() {
        return new ArrayList<>(INVITES);
    }

    /** A user's bid as last saved ({bi, ti, tt, bn, cn, o, pp, pt, a}), or null. */
    public static synchronized JSONObject bidOf(int bi) {
        Bid b = BIDS.get(bi);
        return b == null ? null : b.fields;
    }

    private static int bidCount(int ti) {
        int n = 0;
        for (Bid b : BIDS.values()) {
            n += b.ti == ti && b.sent ? 1 : 0;
        }
        return n;
    }

    private static <T> List<T> page(List<T> all, Backend.Request r) {
        int c = Math.max(1, parse(r.q("c"), 15));
        int from = Math.min(all.size(), parse(r.q("p"), 0) * c);
        return all.subList(from, Math.min(all.size(), from + c));
    }

    static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    private static List<Tender> newestFirst() {
        List<Tender> all = new ArrayList<>(TENDERS.values());
        all.sort(Comparator.comparingInt((Tender t) -> t.ti).reversed());
        return all;
    }

    private static synchronized Object tenderList(Backend.Request r) throws Exception {
        if (r.user() == null) {
            return Backend.fail(1004, "请重新登录");
        }
        List<Tender> open = new ArrayList<>();
        for (Tender t : newestFirst()) {
            if (t.status == 1) {
                open.add(t);
            }
        }
        JSONArray s = new JSONArray();
        for (Tender t : page(open, r)) {
            s.put(new JSONObject().put("ti", t.ti).put("tn", t.publisher).put("tt", t.title)
                    .put("bt", t.deadline).put("pt", t.announce).put("bc", bidCount(t.ti)));
        }
        return Backend.ok("s", s);
    }

    private static synchronized Object tenderDetail(Backend.Request r) throws Exception {
        Tender t = TENDERS.get(parse(r.q("ti"), -1));
        if (t == null) {
            return Backend.fail(1031, "任务不存在");
        }
        return Backend.ok("tt", t.title, "td", t.description, "g", t.grade, "tn", t.publisher, "i", t.amount,
                "bt", String.valueOf(t.deadline), "tl", new JSONArray(t.invited), "t", new JSONArray(t.types),
                "al", new JSONArray(t.regions), "bl", new JSONArray(t.items), "il", new JSONArray(t.images));
    }

    private static synchronized Object inviteReview(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONObject b = r.body;
        JSONArray rl = b.optJSONArray("rl");
        if (rl == null || rl.length() == 0) {
            return Backend.fail(1052, "请选择邀请对象");
        }
        if (b.optInt("t") == 1) {
            Tender t = TENDERS.get(parse(b.optString("ri"), -1));
            if (t == null) {
                return Backend.fail(1031, "任务不存在");
            }
            for (int i = 0; i < rl.length(); i++) {
                if (!t.invited.contains(rl.getString(i))) {
                    t.invited.add(rl.getString(i));
                }
            }
        }
        long gi = ++nextGroup;
        INVITES.add(new JSONObject(b.toString()).put("gi", gi).put("from", u.uri));
        if (b.optInt("t") == 4) {
            DocsApi.addGroupDoc(gi, b.optString("ri"), b.optString("d"));
        }
        return Backend.ok("gi", gi);
    }

    private static synchronized Bid ownBid(Backend.Request r, int bi) {
        Data.User u = r.user();
        Bid b = BIDS.get(bi);
        return u != null && b != null && b.uid == u.uid ? b : null;
    }

    private static synchronized Object bidDetail(Backend.Request r) throws Exception {
        Bid b = ownBid(r, parse(r.q("bi"), -1));
        if (b == null) {
            return Backend.fail(1031, "报价方案不存在");
        }
        JSONObject f = b.fields;
        return Backend.ok("bn", f.optString("bn"), "cn", f.optString("cn"), "o", parse(f.optString("o"), 0),
                "pp", parse(f.optString("pp"), 0), "pt", f.optInt("pt"));
    }

    private static synchronized Object bid(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONObject body = r.body;
        Tender t = TENDERS.get(body.optInt("ti", -1));
        if (t == null) {
            return Backend.fail(1031, "任务不存在");
        }
        if (t.status != 1 || t.deadline < System.currentTimeMillis()) {
            return Backend.fail(1052, "该任务已停止报价");
        }
        Bid b;
        if (body.has("bi")) {
            b = ownBid(r, body.optInt("bi"));
            if (b == null) {
                return Backend.fail(1031, "报价方案不存在");
            }
        } else {
            b = new Bid();
            b.bi = ++nextId;
            b.ti = t.ti;
            b.uid = u.uid;
            BIDS.put(b.bi, b);
        }
        b.fields = new JSONObject(body.toString()).put("bi", b.bi);
        return Backend.ok("bi", b.bi);
    }

    private static synchronized Object sendBid(Backend.Request r) throws Exception {
        Bid b = ownBid(r, parse(r.q("bi"), -1));
        if (b == null) {
            return Backend.fail(1031, "报价方案不存在");
        }
        Tender t = TENDERS.get(b.ti);
        if (t.status != 1 || t.deadline < System.currentTimeMillis()) {
            return Backend.fail(1052, "该任务已停止报价");
        }
        b.sent = true;
        return Backend.ok();
    }

    /**
     * My bids by status: 0 saved, not sent; 1 sent, task still inviting; 2 sent, task awarded to me
     * (with its chat group); 3 all sent bids.
     */
    private static synchronized Object bidList(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        int s = parse(r.q("s"), 0);
        List<Bid> mine = new ArrayList<>();
        for (Bid b : BIDS.values()) {
            Tender t = TENDERS.get(b.ti);
            boolean keep = s == 0 ? !b.sent : s == 1 ? b.sent && t.status == 1
                    : s == 2 ? b.sent && b.groupId != 0 : b.sent;
            if (b.uid == u.uid && keep) {
                mine.add(0, b);
            }
        }
        JSONArray out = new JSONArray();
        for (Bid b : page(mine, r)) {
            Tender t = TENDERS.get(b.ti);
            JSONObject o = new JSONObject().put("ti", t.ti).put("tt", t.title);
            if (s == 2) {
                o.put("bc", bidCount(t.ti)).put("gi", b.groupId).put("ct", b.confirmTime);
            } else {
                o.put("dl", t.deadline);
            }
            if (s == 0 || s == 1) {
                o.put("bi", b.bi);
            }
            if (s == 1) {
                o.put("bc", bidCount(t.ti)).put("ui", uidOf(t));
            }
            out.put(o);
        }
        return Backend.ok("s", out);
    }

    /** The publisher's user id when the publisher is a registered user's name, else 0. */
    private static int uidOf(Tender t) {
        for (Data.User u : Data.USERS.values()) {
            if (t.publisher.equals(u.name)) {
                return u.uid;
            }
        }
        return 0;
    }

    private static boolean matches(int[] list, int wanted) {
        if (wanted <= 0) {
            return true;
        }
        for (int i : list) {
            if (i == wanted || i == 0) {
                return true;
            }
        }
        return false;
    }

    private static synchronized Object queryTender(Backend.Request r) throws Exception {
        int s = parse(r.q("s"), 1);
        int a = parse(r.q("a"), 0);
        int type = parse(r.q("t"), 0);
        int g = parse(r.q("g"), 0);
        List<Tender> found = new ArrayList<>();
        for (Tender t : newestFirst()) {
            if (t.status == s && matches(t.regions, a) && matches(t.types, type) && (g == 0 || t.grade == g)) {
                found.add(t);
            }
        }
        JSONArray out = new JSONArray();
        for (Tender t : page(found, r)) {
            out.put(new JSONObject().put("tn", t.publisher).put("tt", t.title).put("bt", t.deadline)
                    .put("bc", bidCount(t.ti)).put("bn", t.winner));
        }
        return Backend.ok("s", out);
    }

    private static synchronized Object bidderList(Backend.Request r) throws Exception {
        List<Map.Entry<String, Integer>> ranking = new ArrayList<>(WINS.entrySet());
        ranking.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        JSONArray out = new JSONArray();
        int top = parse(r.q("t"), 10);
        for (int i = 0; i < ranking.size() && i < top; i++) {
            out.put(new JSONObject().put("ci", i + 1).put("cn", ranking.get(i).getKey())
                    .put("tc", ranking.get(i).getValue()));
        }
        return Backend.ok("s", out);
    }
}
