/*
 * Part of the backend stand-in (see Backend): chat groups and their messages. Groups with members
 * (a member who leaves stays listed with sas 1), the conversation list, group info, renaming,
 * members added and removed, the messages the app sends (delivered to every member through the
 * chat service stand-in, EMChatManager.deliverMessage), delivery statistics, the payment state of
 * cards, a group's documents and documents converted to HTML.
 */
package backend;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ChatApi {

    /** One chat group; members in the order they joined. */
    static final class Group {
        String gi;
        int type;
        String owner;
        String name = "";
        String desc = "";
        long created = System.currentTimeMillis();
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> left = new LinkedHashSet<>();
        final Set<String> hiddenFor = new LinkedHashSet<>();
        /** Each message as sent: msg, ext (with f, mi, ts). */
        final List<JSONObject> messages = new ArrayList<>();

        boolean isMember(String uri) {
            return members.contains(uri) && !left.contains(uri);
        }
    }

    static final Map<String, Group> GROUPS = new LinkedHashMap<>();
    /** Message ids of cards whose payment is done (TradeStatus answers 0 for them). */
    static final Set<String> PAID = new LinkedHashSet<>();
    static final List<JSONObject> PUSH_STATS = new ArrayList<>();
    static long nextGroupId = 100000; // never reused, as on a real server

    private ChatApi() {
    }

    static void register() {
        synchronized (ChatApi.class) {
            GROUPS.clear();
            PAID.clear();
            PUSH_STATS.clear();
        }
        Backend.route("/exp/GroupList.do", ChatApi::groupList);
        Backend.route("/exp/HiddenGroup.do", ChatApi::hiddenGroup);
        Backend.route("/exp/GroupInfo.do", ChatApi::groupInfo);
        Backend.route("/exp/CreateGroup.do", ChatApi::createGroup);
        Backend.route("/exp/PushStat.do", ChatApi::pushStat);
        Backend.route("/exp/SendMsg.do", ChatApi::sendMsg);
        Backend.route("/exp/TradeStatus.do", ChatApi::tradeStatus);
        Backend.route("/exp/DocConvert.do", ChatApi::docConvert);
        Backend.route("/exp/RenameGroup.do", ChatApi::renameGroup);
        Backend.route("/exp/KickMember.do", ChatApi::kickMember);
        Backend.route("/exp/QuitGroup.do", ChatApi::quitGroup);
        Backend.route("/exp/GroupMsgList.do", ChatApi::groupMsgList);
    }

    // ---- for the hosts of the app (tests, the start) ----

    /** Makes a group of these members (the first is the owner); returns its id. */
    public static synchronized String createGroup(String name, int type, String... uris) {
        Group g = newGroup(type, uris[0]);
        g.name = name == null ? "" : name;
        for (String uri : uris) {
            g.members.add(uri);
        }
        return g.gi;
    }

    /** A member of a group sends a text, as the app's SendMsg would; returns its message id. */
    public static String sendText(String fromUri, String gi, String text) throws Exception {
        return send(fromUri, gi, text, new JSONObject());
    }

    /** A member sends a message with these attributes (a card: mt, p, du…); returns its message id. */
    public static String send(String fromUri, String gi, String text, JSONObject ext) throws Exception {
        ext.put("nm", nameOf(fromUri));
        deliver(fromUri, gi, new JSONObject().put("type", "txt").put("msg", text), ext);
        return ext.getString("mi");
    }

    /** A member sends a document: it is put in the file store, the file message names it (on). */
    public static String sendDocument(String fromUri, String gi, String fileName, String content) throws Exception {
        String on = UUID.randomUUID() + fileName.substring(fileName.lastIndexOf('.'));
        putObject(on, content.getBytes(StandardCharsets.UTF_8));
        return send(fromUri, gi, fileName, new JSONObject().put("mt", 1).put("mm", "application/msword")
                .put("on", on).put("fn", fileName));
    }

    /** A server notice (nt: 7 trade, 18 certification…) in the user's "admin" conversation. */
    public static void notice(String uri, int nt, String text, JSONObject attributes) throws Exception {
        EMMessage m = toMessage("admin", uri, new JSONObject().put("msg", text), attributes
                .put("nt", nt).put("f", "admin").put("mi", UUID.randomUUID().toString()).put("ts", String.valueOf(System.currentTimeMillis())));
        m.setChatType(EMMessage.ChatType.Chat);
        EMChatManager.getInstance().deliverMessage(uri, m);
    }

    /** The card with this message id has been paid for. */
    public static synchronized void setPaid(String mi) {
        PAID.add(mi);
    }

    /** The messages of a group, oldest first: {msg, ext}. */
    public static synchronized List<JSONObject> messages(String gi) {
        Group g = GROUPS.get(gi);
        return g == null ? new ArrayList<JSONObject>() : new ArrayList<>(g.messages);
    }

    /** A group's description, as the members screen saved it (null: no such group). */
    public static synchronized String description(String gi) {
        Group g = GROUPS.get(gi);
        return g == null ? null : g.desc;
    }

    /** The members still in a group. */
    public static synchronized List<String> members(String gi) {
        List<String> out = new ArrayList<>();
        Group g = GROUPS.get(gi);
        for (String uri : g == null ? new LinkedHashSet<String>() : g.members) {
            if (g.isMember(uri)) {
                out.add(uri);
            }
        }
        return out;
    }

    /** Adds members to a group (the app's body {"i": group id, "m": [uri…]}). */
    public static Object addMembers(Backend.Request r) {
        return changeGroup(r, "i", (g, me) -> {
            JSONArray m = r.body.optJSONArray("m");
            for (int i = 0; m != null && i < m.length(); i++) {
                g.members.add(m.optString(i));
                g.left.remove(m.optString(i));
            }
        });
    }

    // ---- endpoints ----

    private static Object groupList(Backend.Request r) throws Exception {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONArray s = new JSONArray();
        synchronized (ChatApi.class) {
            for (Group g : GROUPS.values()) {
                if (!g.isMember(me.uri) || g.hiddenFor.contains(me.uri)) {
                    continue;
                }
                JSONObject last = new JSONObject().put("n", "").put("ts", g.created).put("f", "").put("msg", "");
                if (!g.messages.isEmpty()) {
                    JSONObject m = g.messages.get(g.messages.size() - 1);
                    JSONObject ext = m.getJSONObject("ext");
                    last.put("n", ext.optString("nm")).put("ts", Long.parseLong(ext.getString("ts")))
                            .put("f", ext.optString("f")).put("msg", m.getJSONObject("msg").optString("msg"));
                }
                s.put(new JSONObject().put("gi", g.gi).put("oi", g.owner)
                        .put("ei", g.owner.startsWith("e") ? Integer.parseInt(g.owner.substring(1)) : 0)
                        .put("gn", g.name).put("on", nameOf(g.owner)).put("en", nameOf(g.owner))
                        .put("gt", g.type).put("st", "").put("mb", membersJson(g)).put("lastMsg", last));
            }
        }
        return Backend.ok("s", s);
    }

    private static Object hiddenGroup(Backend.Request r) {
        return changeGroup(r, "gId", (g, me) -> g.hiddenFor.add(me.uri));
    }

    private static Object groupInfo(Backend.Request r) throws Exception {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        synchronized (ChatApi.class) {
            Group g = GROUPS.get(r.q("gi"));
            if (g == null || !g.isMember(me.uri)) {
                return Backend.fail(1014, "您已不在该群组中");
            }
            return Backend.ok("gn", g.name, "gd", g.desc, "gt", g.type, "oi", g.owner, "mb", membersJson(g));
        }
    }

    /**
     * A conversation of these members and type: an existing one with exactly the same members and
     * type is reused (and shown again to the caller), else a new one is made.
     */
    private static Object createGroup(Backend.Request r) {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        Set<String> wanted = new LinkedHashSet<>();
        wanted.add(me.uri);
        JSONArray ml = r.body.optJSONArray("ml");
        for (int i = 0; ml != null && i < ml.length(); i++) {
            wanted.add(ml.optString(i));
        }
        int type = r.body.optInt("t", 99);
        synchronized (ChatApi.class) {
            for (Group g : GROUPS.values()) {
                if (g.type == type && new LinkedHashSet<>(members(g.gi)).equals(wanted)) {
                    g.hiddenFor.remove(me.uri);
                    return Backend.ok("gi", Long.parseLong(g.gi), "qi", Long.parseLong(g.gi));
                }
            }
            Group g = newGroup(type, me.uri);
            g.members.addAll(wanted);
            return Backend.ok("gi", Long.parseLong(g.gi), "qi", Long.parseLong(g.gi));
        }
    }

    private static Object pushStat(Backend.Request r) {
        synchronized (ChatApi.class) {
            PUSH_STATS.add(r.body);
        }
        return Backend.ok();
    }

    /** Stores a message and delivers it to every member; 1016 when the conversation is closed. */
    private static Object sendMsg(Backend.Request r) throws Exception {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONArray target = r.body.optJSONArray("target");
        String gi = target == null ? "" : target.optString(0);
        synchronized (ChatApi.class) {
            Group g = GROUPS.get(gi);
            if (g == null || !g.isMember(me.uri)) {
                return Backend.fail(1016, "会话已关闭");
            }
        }
        JSONObject ext = r.body.optJSONObject("ext");
        JSONObject msg = r.body.optJSONObject("msg");
        deliver(me.uri, gi, msg == null ? new JSONObject() : msg, ext == null ? new JSONObject() : ext);
        return Backend.ok();
    }

    /** Keeps the message (once per mi: a retried request is not delivered twice) and hands it on. */
    private static void deliver(String fromUri, String gi, JSONObject msg, JSONObject ext) throws Exception {
        List<String> to;
        synchronized (ChatApi.class) {
            Group g = GROUPS.get(gi);
            String mi = ext.optString("mi");
            if (mi.isEmpty()) {
                mi = UUID.randomUUID().toString();
            }
            for (JSONObject m : g.messages) {
                if (m.getJSONObject("ext").getString("mi").equals(mi)) {
                    return;
                }
            }
            ext.put("mi", mi).put("f", fromUri).put("ts", String.valueOf(System.currentTimeMillis()));
            g.messages.add(new JSONObject().put("msg", msg).put("ext", ext));
            g.hiddenFor.clear();
            to = members(gi);
        }
        Data.log("chat " + gi + " from " + fromUri + ": " + msg.optString("msg"));
        if ("13".equals(ext.optString("mt"))) { // a voucher or discount card: issued to du
            WalletApi.issueCoupon(fromUri, ext);
        }
        for (String uri : to) {
            EMChatManager.getInstance().deliverMessage(uri, toMessage(fromUri, gi, msg, ext));
        }
    }

    private static EMMessage toMessage(String fromUri, String gi, JSONObject msg, JSONObject ext) throws Exception {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setChatType(EMMessage.ChatType.GroupChat);
        m.setFrom(fromUri);
        m.setTo(gi);
        m.setMsgId(ext.getString("mi"));
        m.setMsgTime(Long.parseLong(ext.getString("ts")));
        m.addBody(new TextMessageBody(msg.optString("msg")));
        for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = ext.get(key);
            if (value instanceof Integer) {
                m.setAttribute(key, (Integer) value);
            } else if (value instanceof Boolean) {
                m.setAttribute(key, (Boolean) value);
            } else {
                m.setAttribute(key, String.valueOf(value));
            }
        }
        return m;
    }

    /** Billing answers unpaid (1) unless a card was marked paid; 0 = paid. */
    private static Object tradeStatus(Backend.Request r) throws Exception {
        JSONArray mi = r.body.optJSONArray("mi");
        JSONArray s = new JSONArray();
        synchronized (ChatApi.class) {
            for (int i = 0; mi != null && i < mi.length(); i++) {
                s.put(new JSONObject().put("s", PAID.contains(mi.optString(i)) ? 0 : 1));
            }
        }
        return Backend.ok("s", s);
    }

    /**
     * A stored document as HTML: a zip holding "<base name>.html" with the document's text, put in
     * the file store under "<name>.zip".
     */
    private static Object docConvert(Backend.Request r) throws Exception {
        String on = r.body.optString("on");
        byte[] doc = on.isEmpty() ? null : Backend.object(on);
        if (doc == null) {
            return Backend.fail(1014, "文档不存在");
        }
        String base = on.contains(".") ? on.substring(0, on.lastIndexOf('.')) : on;
        String text = new String(doc, StandardCharsets.UTF_8).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(base + ".html"));
            out.write(("<html><head><meta charset=\"utf-8\"></head><body><pre>" + text + "</pre></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        String zipName = base + ".zip";
        putObject(zipName, zip.toByteArray());
        return Backend.ok("on", zipName);
    }

    /** Puts an object in the file store behind the image hosts, as the app's uploads do. */
    private static void putObject(String name, byte[] content) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1/" + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream body = put.getOutputStream()) {
            body.write(content);
        }
        put.getResponseCode();
    }

    private static Object renameGroup(Backend.Request r) {
        return changeGroup(r, "i", (g, me) -> {
            g.name = r.body.optString("n");
            g.desc = r.body.optString("d");
        });
    }

    /** The owner removes a member, or a member leaves (mi = own uri); the one removed is told. */
    private static Object kickMember(Backend.Request r) throws Exception {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        String gi = r.body.optString("gi");
        String who = r.body.optString("mi");
        synchronized (ChatApi.class) {
            Group g = GROUPS.get(gi);
            if (g == null || !g.isMember(me.uri) || !g.isMember(who)) {
                return Backend.fail(1014, "您已不在该群组中");
            }
            if (!who.equals(me.uri) && !me.uri.equals(g.owner)) {
                return Backend.fail(1031, "只有群主可以移除成员");
            }
            g.left.add(who);
        }
        if (!who.equals(me.uri)) {
            notice(who, gi, 2, "您已被移出群组");
        }
        return Backend.ok();
    }

    /** The owner dissolves the group; the other members are told. */
    private static Object quitGroup(Backend.Request r) throws Exception {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        List<String> others;
        synchronized (ChatApi.class) {
            Group g = GROUPS.get(r.q("gi"));
            if (g == null || !g.isMember(me.uri)) {
                return Backend.fail(1014, "您已不在该群组中");
            }
            if (!me.uri.equals(g.owner)) {
                return Backend.fail(1031, "只有群主可以解散群组");
            }
            others = members(g.gi);
            others.remove(me.uri);
            GROUPS.remove(g.gi);
        }
        for (String uri : others) {
            notice(uri, r.q("gi"), 19, "群组已解散");
        }
        return Backend.ok();
    }

    /** A server notice in the "admin" conversation: a system line (mt 20) of group gi. */
    private static void notice(String uri, String gi, int nt, String text) {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setChatType(EMMessage.ChatType.GroupChat);
        m.setFrom("admin");
        m.setTo(gi);
        String mi = UUID.randomUUID().toString();
        m.setMsgId(mi);
        m.addBody(new TextMessageBody(text));
        m.setAttribute("nt", nt);
        m.setAttribute("mt", 20);
        m.setAttribute("mi", mi);
        m.setAttribute("f", "admin");
        m.setAttribute("ts", String.valueOf(System.currentTimeMillis()));
        EMChatManager.getInstance().deliverMessage(uri, m);
    }

    /** The documents (file messages that are not pictures) of a group, newest first, by page. */
    private static Object groupMsgList(Backend.Request r) throws Exception {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        int page = intOf(r.q("p"), 0);
        int count = intOf(r.q("c"), 20);
        JSONArray s = new JSONArray();
        synchronized (ChatApi.class) {
            Group g = GROUPS.get(r.q("gi"));
            if (g == null || !g.isMember(me.uri)) {
                return Backend.fail(1014, "您已不在该群组中");
            }
            List<JSONObject> docs = new ArrayList<>();
            for (int i = g.messages.size() - 1; i >= 0; i--) {
                JSONObject ext = g.messages.get(i).getJSONObject("ext");
                if (ext.optInt("mt", -1) == 1 && !ext.optString("mm").startsWith("image/")) {
                    docs.add(ext);
                }
            }
            for (int i = page * count; i < Math.min(docs.size(), (page + 1) * count); i++) {
                JSONObject ext = docs.get(i);
                s.put(new JSONObject().put("on", ext.optString("on")).put("fn", ext.optString("fn"))
                        .put("mm", ext.optString("mm")).put("bdid", ext.optString("bdid")).put("bdt", ext.optString("bdt"))
                        .put("f", ext.optString("f")).put("nm", ext.optString("nm")).put("ts", Long.parseLong(ext.getString("ts"))));
            }
        }
        return Backend.ok("s", s);
    }

    // ---- helpers ----

    /** Changes the group whose id the body holds under key, when the signed-in user is in it. */
    private static Object changeGroup(Backend.Request r, String key, BiConsumer<Group, Data.User> change) {
        Data.User me = r.user();
        if (me == null) {
            return Backend.fail(1004, "请重新登录");
        }
        synchronized (ChatApi.class) {
            Group g = GROUPS.get(r.body.optString(key));
            if (g == null || !g.isMember(me.uri)) {
                return Backend.fail(1014, "您已不在该群组中");
            }
            change.accept(g, me);
        }
        return Backend.ok();
    }

    private static Group newGroup(int type, String owner) {
        Group g = new Group();
        g.gi = String.valueOf(++nextGroupId);
        g.type = type;
        g.owner = owner;
        GROUPS.put(g.gi, g);
        return g;
    }

    private static JSONArray membersJson(Group g) throws Exception {
        JSONArray mb = new JSONArray();
        for (String uri : g.members) {
            Data.User u = userByUri(uri);
            mb.put(new JSONObject().put("i", uri).put("t", u != null ? u.type : uri.startsWith("u") ? 0 : 1)
                    .put("n", nameOf(uri)).put("p", u != null ? u.avatar : "")
                    .put("sts", u != null ? u.certStatus : 0).put("sas", g.left.contains(uri) ? 1 : 0));
        }
        return mb;
    }

    static Data.User userByUri(String uri) {
        synchronized (Data.class) {
            for (Data.User u : Data.USERS.values()) {
                if (uri.equals(u.uri)) {
                    return u;
                }
            }
        }
        return null;
    }

    static String nameOf(String uri) {
        Data.User u = userByUri(uri);
        return u == null || u.name == null || u.name.isEmpty() ? uri : u.name;
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }
}
