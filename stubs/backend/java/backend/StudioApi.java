/*
 * Part of the backend stand-in (see Backend): the expert studio. Profiles (ExpertInfo, ModifyInfo,
 * the free-consultation switch), peer reviews and client evaluations, the workbench figures and
 * tools, organisations with their members, order and rankings, and the chat charge window.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StudioApi {
    /** Profile fields beyond the account (grade, licence, lists...), per uid. */
    static final Map<Integer, JSONObject> PROFILES = new HashMap<>();
    /** Peer reviews, per reviewed expert uri, newest first. */
    static final Map<String, List<JSONObject>> REVIEWS = new HashMap<>();
    /** Client evaluations ({n, c, ts, s}), per expert id, newest first. */
    static final Map<Integer, List<JSONObject>> EVALUATIONS = new HashMap<>();
    /** Organisation info ({cn, cl, ct, add}), per organisation id (di; its owner uri is "e" + di). */
    static final Map<Integer, JSONObject> DEPTS = new HashMap<>();
    /** How often others opened each expert's page (ExpertInfo asked by another user), per expert id. */
    static final Map<Integer, Integer> VISITS = new HashMap<>();
    /** The organisation's own menu buttons ({bname, bp, bn}), per owner uri. */
    static final Map<String, JSONArray> BUTTONS = new HashMap<>();
    /** Charge windows opened in chat groups: "gi: pn". */
    static final List<String> PACTS = new ArrayList<>();
    /** Web-login QR texts reported by a scan. */
    static int nextRid;

    private StudioApi() {
    }

    static void register() {
        PROFILES.clear();
        REVIEWS.clear();
        EVALUATIONS.clear();
        DEPTS.clear();
        VISITS.clear();
        PACTS.clear();
        BUTTONS.clear();
        nextRid = 1;
        put(dept(24931), "cn", "青石律师事务所");
        Backend.route("/exp/ExpertInfo.do", StudioApi::expertInfo);
        Backend.route("/exp/ModifyInfo.do", StudioApi::modifyInfo);
        Backend.route("/exp/EachotherReviews.do", StudioApi::reviews);
        Backend.route("/exp/EachotherReview.do", StudioApi::review);
        Backend.route("/exp/DeleteEachotherReview.do", StudioApi::deleteReview);
        Backend.route("/exp/CommentList.do", StudioApi::commentList);
        Backend.route("/exp/CommitPact.do", StudioApi::commitPact);
        Backend.route("/exp/GetExpDepts.do", StudioApi::expDepts);
        Backend.route("/exp/GetExpDeptInfo.do", StudioApi::deptInfo);
        Backend.route("/exp/GetOnAirLiveDetail.do", r -> Backend.ok("ll", new JSONObject()));
        Backend.route("/exp/GetSession.do", StudioApi::session);
        Backend.route("/exp/AppStartPage.do", StudioApi::appStartPage);
        Backend.route("/exp/ThirdStatistic.do", r -> counts(r, "webCt", "usrCt"));
        Backend.route("/exp/ExpRaiseCount.do", r -> counts(r, "rc"));
        Backend.route("/exp/GetExpConsultNum.do", r -> counts(r, "cn"));
        Backend.route("/exp/TradeTotalAmount.do", r -> counts(r, "ta"));
        Backend.route("/exp/GetDeptButton.do", StudioApi::buttons);
        Backend.route("/exp/GetDeptMembers.do", StudioApi::deptMembers);
        Backend.route("/exp/GetAllExpInDept.do", StudioApi::candidates);
        Backend.route("/exp/AddExpToDept.do", StudioApi::addToDept);
        Backend.route("/exp/DelExpFromDept.do", StudioApi::delFromDept);
        Backend.route("/exp/SortExpForDept.do", StudioApi::sortDept);
        Backend.route("/exp/GetDeptVisitNum.do", r -> rank(r, "webCt"));
        Backend.route("/exp/GetDeptRaiseNum.do", r -> rank(r, "rc"));
        Backend.route("/exp/GetDeptConsultNum.do", r -> rank(r, "cn"));
    }

    /** A client's evaluation of an expert, as a finished consultation leaves it. */
    public static synchronized void evaluate(int ei, String name, String text, int stars) {
        JSONObject e = new JSONObject();
        put(e, "n", name);
        put(e, "c", text);
        put(e, "ts", System.currentTimeMillis());
        put(e, "s", stars);
        EVALUATIONS.computeIfAbsent(ei, k -> new ArrayList<>()).add(0, e);
    }

    /** The reviewers' decision on a certification request (2 certified, 3 rejected). */
    public static synchronized void certify(int uid, int status) {
        Data.userByUid(uid).certStatus = status;
    }

    /** Makes an expert a member of the organisation owned by the given uri. */
    public static synchronized void join(String owner, Data.User u) {
        Data.members(owner).add(u.uri);
    }

    /** Gives the organisation owned by the given uri a menu button (观看直播, 我要直播, 视频会议...). */
    public static synchronized void button(String owner, String bname) {
        JSONArray bl = BUTTONS.computeIfAbsent(owner, k -> new JSONArray());
        JSONObject b = new JSONObject();
        put(b, "bname", bname);
        put(b, "bp", "");
        put(b, "bn", String.valueOf(bl.length() + 1));
        bl.put(b);
    }

    /** An expert's stored profile, as ExpertInfo answers it. */
    public static synchronized JSONObject profileOf(int uid) {
        Data.User u = Data.userByUid(uid);
        return u == null ? null : profile(u);
    }

    /** Peer reviews of an expert (by uri), newest first. */
    public static synchronized List<JSONObject> reviewsOf(String uri) {
        return new ArrayList<>(REVIEWS.getOrDefault(uri, new ArrayList<>()));
    }

    /** Charge windows opened so far ("group: case name"). */
    public static synchronized List<String> pacts() {
        return new ArrayList<>(PACTS);
    }

    private static JSONObject profile(Data.User u) {
        JSONObject p = PROFILES.computeIfAbsent(u.uid, k -> new JSONObject());
        if (!p.has("ihd")) {
            put(p, "ihd", "");
        }
        put(p, "t", u.type);
        put(p, "n", u.name);
        put(p, "cn", u.company);
        put(p, "p", u.avatar);
        put(p, "m", u.phone);
        put(p, "sts", u.certStatus);
        return p;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s.replace("e", ""));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static synchronized Object expertInfo(Backend.Request r) throws Exception {
        String ei = r.q("ei");
        Data.User u = ei == null || ei.isEmpty() ? r.user() : Data.userByUid(intOf(ei, -1));
        if (u == null) {
            return Backend.ok();
        }
        Data.User me = r.user();
        if (me != null && me.uid != u.uid) {
            VISITS.merge(u.uid, 1, Integer::sum);
        }
        JSONObject answer = new JSONObject(profile(u).toString());
        answer.put("c", 1000);
        answer.put("d", "");
        return answer;
    }

    private static synchronized Object modifyInfo(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONObject b = r.body;
        if (b.has("vc")) {
            // binding or changing the account's phone number: the code sent to the new number
            if (!AccountApi.takeCode(b.optString("pn"), b.optString("vc"))) {
                return Backend.fail(1001, "验证码错误");
            }
            u.phone = b.optString("pn");
            return Backend.ok();
        }
        JSONObject p = profile(u);
        boolean certify = b.optInt("flg") == 1;
        for (Iterator<String> it = b.keys(); it.hasNext();) {
            String k = it.next();
            if (!k.equals("flg") && !k.equals("sts") && !k.equals("t") && !k.equals("m")) {
                p.put(k.equals("d") ? "ed" : k, b.get(k)); // the bio is sent as d and read back as ed
            }
        }
        u.name = p.optString("n");
        u.company = p.optString("cn");
        u.avatar = p.optString("p");
        if (b.has("ct") || b.has("ad") || b.has("cl")) {
            // the owner's organisation info (its id is the owner's uid)
            JSONObject d = dept(u.uid);
            d.put("cn", b.optString("cn", d.optString("cn")));
            d.put("ct", b.optString("ct", d.optString("ct")));
            d.put("add", b.optString("ad", d.optString("add")));
            d.put("cl", b.optString("cl", d.optString("cl")));
        }
        if (certify) {
            u.certStatus = 1;
            return Backend.ok("s", 1);
        }
        return Backend.ok();
    }

    /** The free preliminary consultation switch, sent to Set.do with the account settings. */
    static synchronized void setFree(Data.User u, JSONObject body) {
        if (body.has("ft")) {
            put(profile(u), "ft", body.optInt("ft"));
        }
    }


    private static synchronized Object reviews(Backend.Request r) {
        JSONArray rl = new JSONArray();
        for (JSONObject o : REVIEWS.getOrDefault(r.q("uri"), new ArrayList<>())) {
            rl.put(o);
        }
        JSONObject inner = new JSONObject();
        put(inner, "rl", rl);
        return Backend.ok("r", inner);
    }

    private static synchronized Object review(Backend.Request r) {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        String uri = r.body.optString("uri");
        String text = r.body.optString("c");
        if (text.isEmpty() || text.length() > 1500 || Data.userByUid(intOf(uri, -1)) == null) {
            return Backend.fail(1011, "点评内容有误");
        }
        JSONObject o = new JSONObject();
        put(o, "rid", nextRid++);
        put(o, "uri", me.uri);
        put(o, "nm", me.name);
        put(o, "c", text);
        put(o, "ts", System.currentTimeMillis());
        put(o, "p", me.avatar);
        put(o, "sts", me.certStatus);
        put(o, "to", uri);
        REVIEWS.computeIfAbsent(uri, k -> new ArrayList<>()).add(0, o);
        return Backend.ok();
    }

    /** Only the review's author or the reviewed expert may delete it. */
    private static synchronized Object deleteReview(Backend.Request r) {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        int rid = r.body.optInt("rid", -1);
        for (List<JSONObject> list : REVIEWS.values()) {
            for (JSONObject o : list) {
                if (o.optInt("rid") == rid) {
                    if (!me.uri.equals(o.optString("uri")) && !me.uri.equals(o.optString("to"))) {
                        return Backend.fail(1016, "无权删除该点评");
                    }
                    list.remove(o);
                    return Backend.ok();
                }
            }
        }
        return Backend.fail(1011, "点评不存在");
    }

    private static synchronized Object commentList(Backend.Request r) {
        List<JSONObject> all = EVALUATIONS.getOrDefault(intOf(r.q("ei") == null ? "" : r.q("ei"), -1), new ArrayList<>());
        int c = intOf(r.q("c") == null ? "10" : r.q("c"), 10);
        int p = intOf(r.q("p") == null ? "0" : r.q("p"), 0);
        JSONArray s = new JSONArray();
        for (int i = p * c; i < Math.min(all.size(), (p + 1) * c); i++) {
            s.put(all.get(i));
        }
        return Backend.ok("s", s);
    }

    private static synchronized Object commitPact(Backend.Request r) {
        if (r.user() == null) {
            return Backend.fail(1004, "请重新登录");
        }
        String gi = r.body.optString("gi");
        String pn = r.body.optString("pn");
        if (gi.isEmpty() || pn.isEmpty()) {
            return Backend.fail(1011, "参数错误");
        }
        PACTS.add(gi + ": " + pn);
        return Backend.ok();
    }


    private static JSONObject dept(int di) {
        return DEPTS.computeIfAbsent(di, k -> {
            JSONObject d = new JSONObject();
            Data.User owner = Data.userByUid(di);
            put(d, "cn", owner == null ? "" : owner.company);
            put(d, "cl", "");
            put(d, "ct", "");
            put(d, "add", "");
            return d;
        });
    }

    /** Organisations the expert belongs to: those whose member list holds the expert's uri. */
    private static synchronized Object expDepts(Backend.Request r) {
        String uri = "e" + r.q("ei");
        JSONArray dl = new JSONArray();
        for (Map.Entry<String, List<String>> e : Data.MEMBERS.entrySet()) {
            if (e.getValue().contains(uri) || e.getKey().equals(uri)) {
                int di = intOf(e.getKey(), -1);
                JSONObject d = dept(di);
                JSONObject o = new JSONObject();
                put(o, "do", e.getKey());
                put(o, "di", String.valueOf(di));
                put(o, "cn", d.optString("cn"));
                put(o, "cl", d.optString("cl"));
                dl.put(o);
            }
        }
        return Backend.ok("dl", dl);
    }

    private static synchronized Object buttons(Backend.Request r) {
        return Backend.ok("bl", BUTTONS.getOrDefault(r.q("do"), new JSONArray()));
    }

    private static synchronized Object deptInfo(Backend.Request r) {
        JSONObject d = dept(intOf(r.q("di") == null ? "" : r.q("di"), -1));
        return Backend.ok("cn", d.optString("cn"), "cl", d.optString("cl"), "ct", d.optString("ct"), "add", d.optString("add"));
    }

    private static Object session(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        return Backend.ok("s", Auth.mac(u.token, "session"));
    }

    private static synchronized Object appStartPage(Backend.Request r) {
        Data.User u = Data.userByPhone(r.q("pn") == null ? "" : r.q("pn"));
        JSONObject d = dept(24931);
        if (u != null && Data.members(Data.MAIN_STUDIO).contains(u.uri)) {
            return Backend.ok("cn", d.optString("cn"), "cl", d.optString("cl"));
        }
        return Backend.ok("cn", "", "cl", "");
    }

    /** The workbench tools: calculator, circle, contacts, my live room, video meetings, team management. */

    /**
     * An expert's figure, from what the stand-in records: visits of the page by others (webCt), likes
     * on the expert's feeds (rc), questions taken (cn), users who have the expert as a friend (usrCt),
     * money received from others in paid trades (ta).
     */
    private static Object figure(Data.User u, String key) {
        switch (key) {
        case "webCt":
            return VISITS.getOrDefault(u.uid, 0);
        case "rc":
            return CircleApi.likesOn(u);
        case "cn":
            return ConsultApi.takenBy(u);
        case "usrCt":
            return ContactsApi.friendsOf(u.uri);
        default:
            return String.format("%.2f", WalletApi.incomeOf(u.uri));
        }
    }

    private static synchronized Object counts(Backend.Request r, String... keys) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONObject answer = Backend.ok();
        for (String k : keys) {
            put(answer, k, figure(u, k));
        }
        return answer;
    }

    private static JSONObject member(Data.User u) {
        JSONObject o = new JSONObject();
        put(o, "ei", String.valueOf(u.uid));
        put(o, "n", u.name);
        put(o, "g", profile(u).optString("g"));
        put(o, "p", u.avatar);
        put(o, "mn", u.phone);
        return o;
    }

    /** Members in their saved order; k narrows them to names (or phones) that contain it. */
    private static synchronized Object deptMembers(Backend.Request r) {
        String k = r.q("k") == null ? "" : r.q("k");
        JSONArray el = new JSONArray();
        for (String uri : Data.members("e" + r.q("di"))) {
            Data.User u = Data.userByUid(intOf(uri, -1));
            if (u != null && (u.name.contains(k) || u.phone.contains(k))) {
                el.put(member(u));
            }
        }
        return Backend.ok("el", el);
    }

    /** Experts of the named company who are not yet in one of its organisations, c per page. */
    private static synchronized Object candidates(Backend.Request r) {
        String k = r.q("k") == null ? "" : r.q("k");
        int c = intOf(r.q("c") == null ? "5" : r.q("c"), 5);
        int p = intOf(r.q("p") == null ? "0" : r.q("p"), 0);
        List<Data.User> all = new ArrayList<>();
        for (Data.User u : Data.USERS.values()) {
            if (!k.isEmpty() && k.equals(u.company)) {
                all.add(u);
            }
        }
        all.sort((a, b) -> a.uid - b.uid);
        JSONArray el = new JSONArray();
        for (int i = p * c; i < Math.min(all.size(), (p + 1) * c); i++) {
            Data.User u = all.get(i);
            JSONObject o = new JSONObject();
            put(o, "ei", String.valueOf(u.uid));
            put(o, "mn", u.phone);
            put(o, "n", u.name);
            put(o, "p", u.avatar);
            el.put(o);
        }
        return Backend.ok("el", el);
    }

    /** Adds people by mobile number; one who has no account yet gets one under the given name. */
    private static synchronized Object addToDept(Backend.Request r) {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONArray ea = r.body.optJSONArray("ea");
        if (ea == null || ea.length() == 0) {
            return Backend.fail(1011, "没有要添加的成员");
        }
        List<String> members = Data.members("e" + r.body.optString("di"));
        for (int i = 0; i < ea.length(); i++) {
            JSONObject o = ea.optJSONObject(i);
            String mn = o.optString("mn");
            if (mn.isEmpty()) {
                return Backend.fail(1011, "手机号不能为空");
            }
            Data.User u = Data.userByPhone(mn);
            if (u == null) {
                u = Data.newUser(mn);
                u.name = o.optString("en");
                u.avatar = o.optString("p");
            }
            if (!members.contains(u.uri)) {
                members.add(u.uri);
            }
        }
        return Backend.ok();
    }

    private static synchronized Object delFromDept(Backend.Request r) {
        if (r.user() == null) {
            return Backend.fail(1004, "请重新登录");
        }
        List<String> members = Data.members("e" + r.body.optString("di"));
        JSONArray ea = r.body.optJSONArray("ea");
        for (int i = 0; ea != null && i < ea.length(); i++) {
            members.remove("e" + ea.optString(i));
        }
        return Backend.ok();
    }

    /** Puts the listed members at the given positions (eo from 0); the others keep their order after them. */
    private static synchronized Object sortDept(Backend.Request r) {
        if (r.user() == null) {
            return Backend.fail(1004, "请重新登录");
        }
        List<String> members = Data.members("e" + r.body.optString("di"));
        JSONArray ea = r.body.optJSONArray("ea");
        String[] placed = new String[members.size()];
        List<String> rest = new ArrayList<>(members);
        for (int i = 0; ea != null && i < ea.length(); i++) {
            JSONObject o = ea.optJSONObject(i);
            String uri = "e" + o.optString("ei");
            int eo = o.optInt("eo", -1);
            if (eo >= 0 && eo < placed.length && rest.remove(uri)) {
                placed[eo] = uri;
            }
        }
        Iterator<String> it = rest.iterator();
        for (int i = 0; i < placed.length; i++) {
            if (placed[i] == null && it.hasNext()) {
                placed[i] = it.next();
            }
        }
        members.clear();
        for (String uri : placed) {
            if (uri != null) {
                members.add(uri);
            }
        }
        return Backend.ok();
    }

    /** Members of the organisation ranked by visits (webCt), likes (rc) or questions taken (cn), best first. */
    private static synchronized Object rank(Backend.Request r, String key) {
        List<Data.User> users = new ArrayList<>();
        for (String uri : Data.members("e" + r.q("di"))) {
            Data.User u = Data.userByUid(intOf(uri, -1));
            if (u != null) {
                users.add(u);
            }
        }
        users.sort((a, b) -> (int) figure(b, key) - (int) figure(a, key));
        JSONArray li = new JSONArray();
        for (Data.User u : users) {
            JSONObject o = new JSONObject();
            put(o, "n", u.name);
            put(o, "p", u.avatar);
            put(o, "ct", figure(u, key));
            put(o, "eg", profile(u).optString("g"));
            li.put(o);
        }
        return Backend.ok("li", li);
    }
}
