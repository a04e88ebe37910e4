/*
 * Part of the backend stand-in (see Backend): consultations. Questions that clients ask (ask(), as
 * the clients' app would; each is announced to the experts with a chat notice nt 1), the lists of
 * open and taken questions, taking (locking) a question (it becomes a chat with the asker), the
 * answering agreement, an expert's
 * preset replies and client groups.
 */
package backend;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps questions, agreement acceptances, preset replies and client groups in static in-memory
 * collections, and register() empties them. Question, asker, reply and group ids all come from the
 * one nextId counter, which register() resets to 5000. Taking a question also adds a chat group to
 * ChatApi.GROUPS while holding ChatApi's class lock. Each expert's groups start with group 0,
 * named 客户, which cannot be renamed or deleted.
 */
public final class ConsultApi {

    static final class Question {
        long qi;
        int ui;
        String un;
        String c;
        double b;
        long ts;
        Data.User taker;
    }

    /** A client group: the clients' uris, in the order they were added. */
    static final class Group {
        int i;
        String n;
        final List<String> bl = new ArrayList<>();
    }

    static final List<Question> QUESTIONS = new ArrayList<>();
    /** Experts who accepted the answering agreement. */
    static final Set<Data.User> AGREED = new HashSet<>();
    static final Map<Data.User, Map<Integer, JSONObject>> ANSWERS = new HashMap<>();
    static final Map<Data.User, Map<Integer, Group>> GROUPS = new HashMap<>();
    static int nextId;
    static final String AGREEMENT = "<html><body><h3>平台客户抢答协议书</h3><p>抢答悬赏问题即表示您同意："
            + "在对话中及时、认真地解答客户的问题；客户确认后悬赏金额计入您的账户；不得引导客户在平台外交易。</p></body></html>";

    private ConsultApi() {
    }

    static void register() {
        QUESTIONS.clear();
        AGREED.clear();
        ANSWERS.clear();
        GROUPS.clear();
        nextId = 5000;
        Backend.route("/exp/QuestList.do", ConsultApi::questions);
        Backend.route("/exp/Lock.do", ConsultApi::lock);
        Backend.route("/exp/FirstLock.do", ConsultApi::agree);
        Backend.route("/common/agreement/answerAgreement.html", r -> AGREEMENT);
        Backend.route("/exp/QueryAnswer.do", ConsultApi::answers);
        Backend.route("/exp/ModelAnswer.do", ConsultApi::saveAnswer);
        Backend.route("/exp/BuddyGroupList.do", ConsultApi::groups);
        Backend.route("/exp/BuddyGroup.do", ConsultApi::editGroup);
        Backend.route("/exp/EditBuddyGroup.do", ConsultApi::addClients);
    }

    /** A client asks a question (bounty 0 = free); every expert is told (notice nt 1). */
    public static long ask(String clientName, String content, double bounty) {
        Question q = new Question();
        List<Data.User> experts;
        synchronized (ConsultApi.class) {
            q.qi = ++nextId;
            q.ui = ++nextId;
            q.un = clientName;
            q.c = content;
            q.b = bounty;
            q.ts = System.currentTimeMillis();
            QUESTIONS.add(q);
        }
        synchronized (Data.class) {
            experts = new ArrayList<>(Data.USERS.values());
        }
        for (Data.User expert : experts) {
            EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            m.setMsgId("question" + q.qi + "-" + expert.uid);
            m.setFrom("admin");
            m.setTo(expert.uri);
            m.addBody(new TextMessageBody("新问题：" + content));
            m.setAttribute("nt", 1);
            m.setAttribute("mi", m.getMsgId());
            m.setAttribute("ts", String.valueOf(q.ts));
            EMChatManager.getInstance().deliverMessage(expert.uri, m);
        }
        return q.qi;
    }

    /** How many questions the expert has taken. */
    static synchronized int takenBy(Data.User expert) {
        int n = 0;
        for (Question q : QUESTIONS) {
            n += q.taker == expert ? 1 : 0;
        }
        return n;
    }

    private static synchronized Question find(String qi) {
        for (Question q : QUESTIONS) {
            if (String.valueOf(q.qi).equals(qi)) {
                return q;
            }
        }
        return null;
    }

    /** t 0 all, 1 free, 2 with a bounty; 3 / 4 those I took with / without a bounty. Newest first. */
    private static synchronized Object questions(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        int t = Integer.parseInt(r.q("t"));
        int count = Integer.parseInt(r.q("c"));
        int from = Integer.parseInt(r.q("p")) * count;
        List<Question> list = new ArrayList<>();
        for (int i = QUESTIONS.size() - 1; i >= 0; i--) {
            Question q = QUESTIONS.get(i);
            boolean paid = q.b > 0;
            if (t == 0 || t == 1 && !paid || t == 2 && paid || q.taker == u && (t == 3 && paid || t == 4 && !paid)) {
                list.add(q);
            }
        }
        JSONArray s = new JSONArray();
        for (int i = from; i < list.size() && i < from + count; i++) {
            Question q = list.get(i);
            s.put(new JSONObject().put("qi", String.valueOf(q.qi)).put("un", q.un)
                    .put("en", q.taker == null ? "" : q.taker.name).put("c", q.c).put("ts", q.ts).put("m", "")
                    .put("s", q.taker == null ? 0 : 1).put("ui", q.ui).put("p", "").put("b", q.b));
        }
        return Backend.ok("s", s);
    }

    /**
     * Takes the question for the caller and makes it a chat group (id = question id) of the asker
     * "u<ui>" and the caller; s tells whether the caller has accepted the answering
     * agreement (1) or not yet (0). 1011: taken by another expert, 1014: already taken by the caller.
     */
    private static synchronized Object lock(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        Question q = find(r.q("qi"));
        if (q == null) {
            return Backend.fail(1011, "问题不存在");
        }
        if (q.taker != null) {
            return q.taker == u ? Backend.fail(1014, "您已抢答过该问题") : Backend.fail(1011, "问题已被抢答");
        }
        q.taker = u;
        synchronized (ChatApi.class) {
            ChatApi.Group g = new ChatApi.Group();
            g.gi = String.valueOf(q.qi);
            g.type = 1;
            g.owner = "u" + q.ui;
            g.name = q.un;
            g.members.add(g.owner);
            g.members.add(u.uri);
            ChatApi.GROUPS.put(g.gi, g);
        }
        return Backend.ok("s", AGREED.contains(u) ? 1 : 0);
    }

    private static synchronized Object agree(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        AGREED.add(u);
        return Backend.ok();
    }

    private static synchronized Object answers(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        return Backend.ok("s", new JSONArray(ANSWERS.getOrDefault(u, new LinkedHashMap<>()).values()));
    }

    /** {t, c} adds, {ai, t, c} edits, {ai} alone deletes. */
    private static synchronized Object saveAnswer(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        Map<Integer, JSONObject> mine = ANSWERS.computeIfAbsent(u, k -> new LinkedHashMap<>());
        JSONObject b = r.body;
        if (b.has("ai") && !b.has("t") && !b.has("c")) {
            return mine.remove(b.getInt("ai")) == null ? Backend.fail(1011, "该常用语不存在") : Backend.ok();
        }
        String t = b.optString("t").trim();
        String c = b.optString("c").trim();
        if (t.isEmpty() || c.isEmpty()) {
            return Backend.fail(1011, "标题和内容不能为空");
        }
        int ai = b.has("ai") ? b.getInt("ai") : ++nextId;
        if (b.has("ai") && !mine.containsKey(ai)) {
            return Backend.fail(1011, "该常用语不存在");
        }
        mine.put(ai, new JSONObject().put("ai", ai).put("t", t).put("c", c));
        return Backend.ok();
    }

    private static Map<Integer, Group> groupsOf(Data.User u) {
        return GROUPS.computeIfAbsent(u, k -> {
            Map<Integer, Group> m = new LinkedHashMap<>();
            Group g = new Group();
            g.n = "客户";
            m.put(0, g);
            return m;
        });
    }

    private static synchronized Object groups(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONArray bg = new JSONArray();
        for (Group g : groupsOf(u).values()) {
            JSONArray bl = new JSONArray();
            for (String uri : g.bl) {
                Data.User member = uri.matches("[eu]\\d+") ? Data.userByUid(Integer.parseInt(uri.substring(1))) : null;
                bl.put(new JSONObject().put("i", uri).put("t", member == null ? 0 : member.type)
                        .put("n", member == null ? uri : member.name).put("p", member == null ? "" : member.avatar)
                        .put("sts", member == null ? 0 : member.certStatus));
            }
            bg.put(new JSONObject().put("i", g.i).put("n", g.n).put("bl", bl));
        }
        return Backend.ok("bg", bg);
    }

    /** o 1 creates {n}, 2 renames {i, n}, 3 deletes {i} (its clients go back to the default group). */
    private static synchronized Object editGroup(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        Map<Integer, Group> groups = groupsOf(u);
        int o = r.body.optInt("o");
        String n = r.body.optString("n").trim();
        if (o != 3 && n.isEmpty()) {
            return Backend.fail(1011, "分组名称不能为空");
        }
        if (o == 1) {
            Group g = new Group();
            g.i = ++nextId;
            g.n = n;
            groups.put(g.i, g);
            return Backend.ok("i", g.i);
        }
        Group g = groups.get(r.body.optInt("i"));
        if (g == null || g.i == 0) {
            return Backend.fail(1011, "分组不存在");
        }
        if (o == 2) {
            g.n = n;
        } else {
            groups.remove(g.i);
            for (String uri : g.bl) {
                if (!groups.get(0).bl.contains(uri)) {
                    groups.get(0).bl.add(uri);
                }
            }
        }
        return Backend.ok();
    }

    /** {o:1, i, bl:[uris]} adds clients to group i (ones already there stay once); o:2 removes them. */
    private static synchronized Object addClients(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        Group g = groupsOf(u).get(r.body.optInt("i"));
        JSONArray bl = r.body.optJSONArray("bl");
        int o = r.body.optInt("o");
        if (g == null || o != 1 && o != 2 || bl == null) {
            return Backend.fail(1011, "分组不存在");
        }
        for (int i = 0; i < bl.length(); i++) {
            String uri = bl.optString(i);
            if (o == 2) {
                g.bl.remove(uri);
            } else if (!uri.isEmpty() && !g.bl.contains(uri)) {
                g.bl.add(uri);
            }
        }
        return Backend.ok();
    }
}
