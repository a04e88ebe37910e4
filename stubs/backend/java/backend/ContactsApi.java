/*
 * Part of the backend stand-in (see Backend): contacts. Friends and friend requests (requests and
 * answers reach the other user as "admin" notices of the chat service), remarks, user profiles,
 * matching phone numbers to accounts, the expert search and its specialty list, the web card
 * probe and invitations of phone contacts to a question (sent to those phones as texts).
 */
package backend;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ContactsApi {
    /** Specialties of SpecialList.do: id, name; "其他" (99) stays last. */
    private static final Object[][] SPECIALTIES = {{1, "婚姻家庭"}, {2, "合同纠纷"}, {3, "劳动争议"},
            {4, "公司法务"}, {5, "刑事辩护"}, {6, "知识产权"}, {7, "房产土地"}, {99, "其他"}};
    private static final long SPECIALTIES_VERSION = 1;

    /** user uri -> (friend uri -> the user's remark for that friend, "" for none), both ways. */
    static final Map<String, Map<String, String>> FRIENDS = new HashMap<>();
    /** user uri -> (requester uri -> request text): requests waiting for that user's answer. */
    static final Map<String, Map<String, String>> REQUESTS = new HashMap<>();
    /** Invitations to questions: "question id: phone". */
    static final List<String> INVITES = new ArrayList<>();

    private ContactsApi() {
    }

    static void register() {
        synchronized (ContactsApi.class) {
            FRIENDS.clear();
            REQUESTS.clear();
            INVITES.clear();
        }
        Backend.route("/exp/BuddyList.do", ContactsApi::buddyList);
        Backend.route("/exp/Buddy.do", ContactsApi::buddy);
        Backend.route("/exp/SetBuddy.do", ContactsApi::setBuddy);
        Backend.route("/exp/UserInfo.do", ContactsApi::userInfo);
        Backend.route("/exp/QueryByMobile.do", ContactsApi::queryByMobile);
        Backend.route("/exp/QueryExpert.do", ContactsApi::queryExpert);
        Backend.route("/exp/SpecialList.do", ContactsApi::specialList);
        Backend.route("/exp/ThirdHomePage.do", ContactsApi::thirdHomePage);
        Backend.route("/exp/Invite.do", ContactsApi::invite);
    }

    /** Creates a client account ("u" uri), as the server would hold it. */
    public static Data.User addClient(String phone, String name) {
        Data.User u = Data.newUser(phone);
        synchronized (Data.class) {
            u.uri = "u" + u.uid;
            u.type = 0;
            u.name = name;
        }
        return u;
    }

    /** Makes two users friends, as an accepted request would. */
    public static synchronized void befriend(String a, String b) {
        FRIENDS.computeIfAbsent(a, k -> new LinkedHashMap<>()).putIfAbsent(b, "");
        FRIENDS.computeIfAbsent(b, k -> new LinkedHashMap<>()).putIfAbsent(a, "");
        requestsTo(a).remove(b);
        requestsTo(b).remove(a);
    }

    /** Another user's friend request to the given user, as Buddy.do o=1 from that user does. */
    public static synchronized void ask(Data.User from, Data.User to, String m) {
        requestsTo(to.uri).put(from.uri, m);
        notice(to, 9, from, m, m);
    }

    public static synchronized boolean areFriends(String a, String b) {
        return FRIENDS.getOrDefault(a, new HashMap<>()).containsKey(b);
    }

    /** How many users have the user as a friend. */
    static synchronized int friendsOf(String uri) {
        return FRIENDS.getOrDefault(uri, new HashMap<>()).size();
    }

    /** Who is waiting for the user's answer, and with what text. */
    public static synchronized Map<String, String> requestsTo(String uri) {
        return REQUESTS.computeIfAbsent(uri, k -> new LinkedHashMap<>());
    }

    /** Invitations sent so far ("question id: phone"), oldest first. */
    public static synchronized List<String> invites() {
        return new ArrayList<>(INVITES);
    }

    static synchronized Data.User byUri(String uri) {
        synchronized (Data.class) {
            for (Data.User u : Data.USERS.values()) {
                if (u.uri != null && u.uri.equals(uri)) {
                    return u;
                }
            }
        }
        return null;
    }

    private static Object buddyList(Backend.Request r) throws Exception {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONArray s = new JSONArray();
        synchronized (ContactsApi.class) {
            for (Map.Entry<String, String> e : FRIENDS.getOrDefault(me.uri, new HashMap<>()).entrySet()) {
                Data.User f = byUri(e.getKey());
                if (f == null) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("u", f.uri);
                o.put("n", e.getValue().isEmpty() ? f.name : e.getValue());
                o.put("on", f.name);
                o.put("p", f.avatar);
                o.put("sts", f.certStatus);
                o.put("t", f.type);
                o.put("r", 1);
                s.put(o);
            }
        }
        return Backend.ok("s", s);
    }

    /** o: 1 ask (da 1 adds at once), 2 delete, 4 accept. */
    private static synchronized Object buddy(Backend.Request r) {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        Data.User other = byUri(r.body.optString("u"));
        if (other == null || other.uri.equals(me.uri)) {
            return Backend.fail(1011, "用户不存在");
        }
        switch (r.body.optInt("o")) {
            case 1:
                if (areFriends(me.uri, other.uri)) {
                    return Backend.fail(1012, "已经是好友");
                }
                if (r.body.optInt("da") == 1 || requestsTo(me.uri).containsKey(other.uri)) {
                    befriend(me.uri, other.uri);
                    notice(other, 16, me, "已添加您为好友", null);
                    return Backend.ok();
                }
                String m = r.body.optString("m");
                requestsTo(other.uri).put(me.uri, m);
                notice(other, 9, me, m.isEmpty() ? "请求添加你为好友" : m, m);
                return Backend.fail(1032, "请求已发送，等待对方验证");
            case 2:
                FRIENDS.getOrDefault(me.uri, new HashMap<>()).remove(other.uri);
                FRIENDS.getOrDefault(other.uri, new HashMap<>()).remove(me.uri);
                return Backend.ok();
            case 4:
                if (areFriends(me.uri, other.uri)) {
                    return Backend.fail(1012, "已经是好友");
                }
                if (!requestsTo(me.uri).containsKey(other.uri)) {
                    return Backend.fail(1011, "没有该好友请求");
                }
                befriend(me.uri, other.uri);
                notice(other, 10, me, "同意了您的好友请求", null);
                return Backend.ok();
            default:
                return Backend.fail(1011, "不支持的操作");
        }
    }

    /** A notice of the "admin" conversation to user, about who. */
    private static void notice(Data.User user, int nt, Data.User who, String text, String requestText) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        String mi = UUID.randomUUID().toString();
        message.setMsgId(mi);
        message.setFrom("admin");
        message.setTo(user.uri);
        message.setChatType(EMMessage.ChatType.Chat);
        message.addBody(new TextMessageBody(text));
        message.setAttribute("mi", mi);
        message.setAttribute("nt", nt);
        message.setAttribute("u", who.uri);
        message.setAttribute("nm", who.name);
        message.setAttribute("p", who.avatar);
        message.setAttribute("sts", who.certStatus);
        message.setAttribute("ts", String.valueOf(System.currentTimeMillis()));
        if (requestText != null) {
            message.setAttribute("m", requestText);
        }
        Data.log("notice " + nt + " to " + user.uri + " from " + who.uri);
        EMChatManager.getInstance().deliverMessage(user.uri, message);
    }

    private static synchronized Object setBuddy(Backend.Request r) {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        String uri = r.body.optString("u");
        if (!areFriends(me.uri, uri)) {
            return Backend.fail(1011, "不是好友");
        }
        FRIENDS.get(me.uri).put(uri, r.body.optString("n"));
        return Backend.ok();
    }

    /** A user's profile; "nn" is the caller's remark for that user. No "ut" when there is none. */
    private static synchronized Object userInfo(Backend.Request r) {
        Data.User u;
        try {
            u = Data.userByUid(Integer.parseInt(r.q("uid")));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null) {
            return Backend.ok();
        }
        Data.User me = r.user();
        String remark = me == null ? "" : FRIENDS.getOrDefault(me.uri, new HashMap<>()).getOrDefault(u.uri, "");
        return Backend.ok("ut", u.type, "n", u.name, "nn", remark, "a", "", "s", "", "mb", u.phone, "m", u.phone,
                "t", "", "p", u.avatar, "co", u.company);
    }

    private static Object queryByMobile(Backend.Request r) throws Exception {
        JSONArray pl = r.body.optJSONArray("pl");
        JSONArray s = new JSONArray();
        for (int i = 0; pl != null && i < pl.length(); i++) {
            String phone = pl.optString(i);
            Data.User u = Data.userByPhone(phone);
            JSONObject o = new JSONObject();
            o.put("p", phone);
            o.put("u", u == null ? "" : u.uri);
            if (u != null) {
                o.put("n", u.name);
                o.put("t", u.type);
                o.put("por", u.avatar);
                o.put("sts", u.certStatus);
            }
            s.put(o);
        }
        return Backend.ok("s", s);
    }

    /**
     * Experts ("e" accounts) by keyword in the name, type and organisations (dmids), a page of c
     * from page p. The accounts hold no specialty, region or grade, so a filter on any of these
     * finds none.
     */
    private static Object queryExpert(Backend.Request r) throws Exception {
        String k = r.q("k") == null ? "" : r.q("k");
        int t = intOf(r.q("t"));
        boolean unknownFilter = intOf(r.q("s")) != 0 || intOf(r.q("g")) != 0
                || (r.q("a") != null && !r.q("a").isEmpty() && !r.q("a").equals("0"));
        List<String> orgs = new ArrayList<>();
        if (r.q("dmids") != null) {
            for (String id : r.q("dmids").split(",")) {
                if (!id.isEmpty()) {
                    orgs.add(id.startsWith("e") ? id : "e" + id);
                }
            }
        }
        List<Data.User> found = new ArrayList<>();
        synchronized (Data.class) {
            for (Data.User u : Data.USERS.values()) {
                if (unknownFilter || !u.uri.startsWith("e") || (t != 0 && u.type != t) || !u.name.contains(k)) {
                    continue;
                }
                boolean member = orgs.isEmpty();
                for (String org : orgs) {
                    member |= Data.members(org).contains(u.uri);
                }
                if (member) {
                    found.add(u);
                }
            }
        }
        found.sort((a, b) -> Integer.compare(a.uid, b.uid));
        int c = intOf(r.q("c")) > 0 ? intOf(r.q("c")) : 20;
        int from = Math.min(found.size(), Math.max(0, intOf(r.q("p"))) * c);
        JSONArray s = new JSONArray();
        for (Data.User u : found.subList(from, Math.min(found.size(), from + c))) {
            JSONObject o = new JSONObject();
            o.put("ei", u.uid);
            o.put("en", u.name);
            o.put("c", u.company);
            o.put("p", u.avatar);
            o.put("sts", u.certStatus);
            o.put("g", "");
            o.put("t", u.type);
            o.put("d", "");
            o.put("tf", -1);
            o.put("pf", -1);
            o.put("py", "");
            o.put("eil", "[]");
            o.put("pl", "[]");
            s.put(o);
        }
        return Backend.ok("rc", found.size(), "s", s);
    }

    private static Object specialList(Backend.Request r) throws Exception {
        JSONArray s = new JSONArray();
        for (Object[] sp : SPECIALTIES) {
            s.put(new JSONObject().put("si", sp[0]).put("sn", sp[1]));
        }
        return Backend.ok("ts", SPECIALTIES_VERSION, "s", s);
    }

    /** The web card of an expert: 1014 when there is no such expert. */
    private static Object thirdHomePage(Backend.Request r) {
        String uri = r.q("ownUri");
        return byUri(uri) == null ? Backend.fail(1014, "该用户无名片") : Backend.ok("ownUri", uri);
    }

    /** Invites phone numbers to answer a question: each gets a text with the download link. */
    private static Object invite(Backend.Request r) throws Exception {
        if (r.body.has("m")) {
            return ChatApi.addMembers(r);
        }
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        long qi = r.body.optLong("qi");
        JSONArray epl = r.body.optJSONArray("epl");
        for (int i = 0; epl != null && i < epl.length(); i++) {
            String phone = epl.optString(i);
            synchronized (ContactsApi.class) {
                INVITES.add(qi + ": " + phone);
            }
            Data.send(phone, me.name + "邀请您解答一个法律问题，下载地址：http://app.example/exp/Matrix.do?v=1.0.0&su=e423");
        }
        return Backend.ok();
    }

    private static int intOf(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
