/*
 * Part of the backend stand-in (see Backend): my documents (list, add, rename, delete), group
 * documents, the organization's file types, the workbench shortcuts (catalogue and each user's
 * choice) and web-version login by QR (the web page shows a code, the app scans and confirms it).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DocsApi {

    static final Map<Integer, List<JSONObject>> DOCS = new HashMap<>();
    static final Map<Long, List<JSONObject>> GROUP_DOCS = new HashMap<>();
    /** File types per organization owner uri, in display order. */
    static final Map<String, List<JSONObject>> TYPES = new HashMap<>();
    static final Map<Integer, List<Integer>> CHOSEN_TOOLS = new HashMap<>();
    /** Web login codes: code -> state (shown, scanned:<uid>, confirmed:<uid>:<st>:<sv>). */
    static final Map<String, String> WEB = new LinkedHashMap<>();
    static final List<Integer> DEFAULT_TOOLS = Arrays.asList(2, 6, 8);
    static final Object[][] TOOLS = {
        // id, name, type, main organization only, group id, group name, web url, new
        {2, "企查查", 2, 0, 1, "查询工具", "", false},
        {24, "律客", 3, 0, 1, "查询工具", "", false},
        {30, "法规查询", 4, 0, 1, "查询工具", "http://static.example/tools/law.html", false},
        {6, "日期计算器", 6, 0, 2, "办公工具", "", false},
        {8, "通讯录", 8, 0, 2, "办公工具", "", false},
        {14, "团队管理", 14, 1, 2, "办公工具", "", false},
        {7, "工作圈", 7, 0, 3, "社交工具", "", false},
        {9, "我的直播间", 9, 0, 3, "社交工具", "", false},
        {10, "视频会议", 10, 0, 3, "社交工具", "", false},
        {15, "视频直播", 15, 0, 3, "社交工具", "", false},
        {31, "裁判文书", 5, 0, 1, "查询工具", "http://static.example/tools/judgement.html", true},
    };
    static int nextId;

    private DocsApi() {
    }

    static void register() {
        DOCS.clear();
        GROUP_DOCS.clear();
        TYPES.clear();
        CHOSEN_TOOLS.clear();
        WEB.clear();
        SCANS.clear();
        nextId = 1;
        Backend.route("/exp/DocList.do", DocsApi::docList);
        Backend.route("/exp/Doc.do", DocsApi::doc);
        Backend.route("/exp/Scan.do", DocsApi::scan);
        Backend.route("/exp/ConfirmWeb.do", DocsApi::confirmWeb);
        Backend.route("/exp/QueryDeptDocTypes.do", DocsApi::queryTypes);
        Backend.route("/exp/AddDeptDocTypes.do", DocsApi::addType);
        Backend.route("/exp/ModifyDeptDocTypes.do", DocsApi::modifyTypes);
        Backend.route("/exp/DeleteDeptDocTypes.do", DocsApi::deleteTypes);
        Backend.route("/exp/GetExpTools.do", DocsApi::getTools);
        Backend.route("/exp/AddExpTools.do", DocsApi::addTools);
        Backend.route("/exp/GetQiChaChaAuthUrl.do", r -> Backend.ok("aUrl", "http://static.example/tools/qichacha.html"));
        Backend.route("/exp/GetLvHeLoginUrl.do", r -> Backend.ok("url", "http://static.example/tools/lvke.html?mn=" + r.q("mn")));
    }

    /** A code the web version shows for the app to scan (what its login page displays). */
    public static synchronized String webLoginCode() {
        String si = "WEB" + Data.randomToken();
        WEB.put(si, "shown");
        return si;
    }

    /** The state of a web login code: shown, scanned:<uid> or confirmed:<uid>:<st>:<sv>. */
    public static synchronized String webLoginState(String si) {
        return WEB.get(si);
    }

    /** A user's documents as the list shows them ({di, dn, on, d, ts, size}). */
    public static synchronized List<JSONObject> documents(int uid) {
        return new ArrayList<>(DOCS.getOrDefault(uid, new ArrayList<>()));
    }

    /** A document already in a user's list (as an earlier upload left it). */
    public static synchronized void addDocument(int uid, String name, String objectKey) throws Exception {
        DOCS.computeIfAbsent(uid, k -> new ArrayList<>()).add(new JSONObject().put("di", nextId++).put("dn", name)
                .put("on", objectKey).put("d", "").put("ts", System.currentTimeMillis()).put("size", ""));
    }

    public static synchronized void addGroupDoc(long gi, String objectKey, String name) throws Exception {
        GROUP_DOCS.computeIfAbsent(gi, k -> new ArrayList<>()).add(new JSONObject().put("t", 1)
                .put("i", objectKey).put("n", name).put("ct", System.currentTimeMillis()));
    }

    private static synchronized Object docList(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        if (r.q("gi") != null) {
            return Backend.ok("s", new JSONArray(GROUP_DOCS.getOrDefault(Long.parseLong(r.q("gi")), new ArrayList<>())));
        }
        List<JSONObject> mine = new ArrayList<>(DOCS.getOrDefault(u.uid, new ArrayList<>()));
        java.util.Collections.reverse(mine);
        return Backend.ok("s", new JSONArray(mine));
    }

    /** One path: {dn, on[, size]} adds, {di, dn} renames, {di} deletes. */
    private static synchronized Object doc(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONObject b = r.body;
        List<JSONObject> mine = DOCS.computeIfAbsent(u.uid, k -> new ArrayList<>());
        if (!b.has("di")) {
            if (b.optString("on").isEmpty() || b.optString("dn").isEmpty()) {
                return Backend.fail(1052, "文档不完整");
            }
            mine.add(new JSONObject().put("di", nextId++).put("dn", b.optString("dn")).put("on", b.optString("on"))
                    .put("d", "").put("ts", System.currentTimeMillis()).put("size", b.optString("size")));
            return Backend.ok();
        }
        for (JSONObject d : mine) {
            if (d.getInt("di") == b.optInt("di")) {
                if (b.has("dn")) {
                    d.put("dn", b.optString("dn"));
                } else {
                    mine.remove(d);
                }
                return Backend.ok();
            }
        }
        return Backend.fail(1031, "文档不存在");
    }

    /** Codes scanned that are not web login codes. */
    static final List<String> SCANS = new ArrayList<>();

    private static synchronized Object scan(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        String si = r.body.optString("si");
        if (!WEB.containsKey(si)) {
            // not a web login code (a card or another page): the scan is only recorded
            SCANS.add(si);
            return Backend.ok();
        }
        if (!"shown".equals(WEB.get(si))) {
            return Backend.fail(1052, "二维码已失效");
        }
        WEB.put(si, "scanned:" + u.uid);
        return Backend.ok();
    }

    private static synchronized Object confirmWeb(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONObject b = r.body;
        String si = b.optString("si");
        if (!("scanned:" + u.uid).equals(WEB.get(si))) {
            return Backend.fail(1052, "二维码已失效");
        }
        WEB.put(si, "confirmed:" + u.uid + ":" + b.optInt("st", 0) + ":" + b.optString("sv"));
        return Backend.ok();
    }

    private static List<JSONObject> types(Data.User u) {
        return TYPES.computeIfAbsent(u.uri, k -> new ArrayList<>());
    }

    private static synchronized Object queryTypes(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        int tl = TendersApi.parse(r.q("tl"), 1);
        int ftid = TendersApi.parse(r.q("ftid"), 0);
        JSONArray li = new JSONArray();
        for (JSONObject t : types(u)) {
            if (t.getInt("tl") == tl && t.getInt("ftid") == ftid) {
                li.put(t);
            }
        }
        return Backend.ok("li", li);
    }

    private static synchronized Object addType(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONObject b = r.body;
        if (b.optString("tn").trim().isEmpty()) {
            return Backend.fail(1052, "类别名称不能为空");
        }
        types(u).add(new JSONObject().put("tid", nextId++).put("ftid", b.optInt("ftid")).put("tl", b.optInt("tl", 1))
                .put("tn", b.optString("tn")).put("o", b.optInt("o")).put("do", u.uri)
                .put("t", System.currentTimeMillis()).put("dd", b.optString("dd")));
        return Backend.ok();
    }

    private static synchronized Object modifyTypes(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONArray li = r.body.optJSONArray("li");
        List<JSONObject> all = types(u);
        for (int i = 0; li != null && i < li.length(); i++) {
            JSONObject change = li.getJSONObject(i);
            for (JSONObject t : all) {
                if (t.getInt("tid") == change.optInt("tid")) {
                    t.put("tn", change.optString("tn")).put("dd", change.optString("dd")).put("o", change.optInt("o"));
                }
            }
        }
        all.sort((x, y) -> Integer.compare(x.optInt("o"), y.optInt("o")));
        return Backend.ok();
    }

    private static synchronized Object deleteTypes(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONArray li = r.body.optJSONArray("li");
        List<Integer> gone = new ArrayList<>();
        for (int i = 0; li != null && i < li.length(); i++) {
            gone.add(li.optInt(i));
        }
        types(u).removeIf(t -> gone.contains(t.optInt("tid")) || gone.contains(t.optInt("ftid")));
        LiveApi.deleteMicroClasses(u, li);
        return Backend.ok();
    }

    /** The user has chosen these workbench tools (ids of GetExpTools), as AddExpTools would (tests call this). */
    public static synchronized void chooseTools(Data.User u, Integer... tools) {
        CHOSEN_TOOLS.put(u.uid, new ArrayList<>(Arrays.asList(tools)));
    }

    /** ia=1: the user's chosen shortcuts; otherwise the whole catalogue with ia marking the chosen. */
    private static synchronized Object getTools(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        List<Integer> chosen = CHOSEN_TOOLS.getOrDefault(u.uid, DEFAULT_TOOLS);
        boolean onlyChosen = "1".equals(r.q("ia"));
        boolean mainStudio = "1".equals(r.q("idt"));
        JSONArray tl = new JSONArray();
        JSONArray newtl = new JSONArray();
        for (Object[] t : TOOLS) {
            int id = (Integer) t[0];
            boolean isChosen = chosen.contains(id);
            if ((Integer) t[3] == 1 && !mainStudio || onlyChosen && !isChosen) {
                continue;
            }
            JSONObject o = new JSONObject().put("id", id).put("tn", t[1]).put("ti", "tool_" + id + ".png")
                    .put("tt", t[2]).put("idt", t[3]).put("tbt", t[4]).put("tbn", t[5]).put("wu", t[6])
                    .put("dou", Data.MAIN_STUDIO).put("ia", isChosen ? 1 : 0);
            ((Boolean) t[7] && !onlyChosen ? newtl : tl).put(o);
        }
        return Backend.ok("tl", tl, "newtl", newtl);
    }

    private static synchronized Object addTools(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONArray tl = r.body.optJSONArray("tl");
        List<Integer> chosen = new ArrayList<>();
        for (int i = 0; tl != null && i < tl.length(); i++) {
            int id = Integer.parseInt(tl.get(i).toString());
            if (!chosen.contains(id)) {
                chosen.add(id);
            }
        }
        CHOSEN_TOOLS.put(u.uid, chosen);
        return Backend.ok();
    }
}
