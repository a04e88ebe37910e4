/*
 * Part of the backend stand-in (see Backend): the circle feed. Feeds with their pictures, likes and
 * comments; the newest or hot list (by channel) and one person's list, paged by feed id; detail,
 * like / unlike, comment / reply / delete a comment, delete and publish a feed; the author-card
 * probe. A like or comment by someone else is pushed to the feed's author (and a reply to the one
 * replied to) as a chat notice nt 15.
 */
package backend;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps every feed in memory in FEEDS, in publish order, and register() empties it. Feed, comment
 * and notice ids all come from the one nextId counter, which register() resets to 100. The public
 * helpers and the routed handlers all synchronize on the class.
 */
public final class CircleApi {

    static final class Feed {
        long fid;
        Data.User author;
        long ts;
        JSONObject body;
        final List<String> il = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        final List<Data.User> likes = new ArrayList<>();
    }

    static final class Comment {
        long cid;
        Data.User author;
        String text;
        long ts;
        Data.User replyTo;
    }

    static final List<Feed> FEEDS = new ArrayList<>();
    static long nextId;

    private CircleApi() {
    }

    static void register() {
        FEEDS.clear();
        nextId = 100;
        Backend.route("/exp/FeedList.do", CircleApi::list);
        Backend.route("/exp/FeedDetail.do", CircleApi::detail);
        Backend.route("/exp/CommentFeed.do", CircleApi::comment);
        Backend.route("/exp/DeleteFeed.do", CircleApi::delete);
        Backend.route("/exp/SubmitFeed.do", CircleApi::submit);
        Backend.route("/common/appPages/prayandcomments.html", CircleApi::likesPage);
    }

    /** Publishes a feed as user, as that user's app would (for tests and the start). */
    public static synchronized long publish(Data.User user, String content, String... pictures) {
        Feed f = new Feed();
        f.fid = ++nextId;
        f.author = user;
        f.ts = System.currentTimeMillis();
        f.body = new JSONObject();
        try {
            f.body.put("c", content);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (String p : pictures) {
            f.il.add(p);
        }
        FEEDS.add(f);
        return f.fid;
    }

    /** Likes feed fid as user, as that user's app would. */
    public static synchronized void like(Data.User user, long fid) {
        Feed f = find(fid);
        if (!f.likes.contains(user)) {
            f.likes.add(0, user);
            notice(f, user, 1, "", null);
        }
    }

    /** Comments on feed fid as user, as that user's app would; gives the comment id. */
    public static synchronized long comment(Data.User user, long fid, String text) {
        Comment c = new Comment();
        c.cid = ++nextId;
        c.author = user;
        c.text = text;
        c.ts = System.currentTimeMillis();
        find(fid).comments.add(0, c);
        return c.cid;
    }

    /** What the newest feed was published with (its request body), or null (for tests). */
    public static synchronized JSONObject latest() {
        return FEEDS.isEmpty() ? null : FEEDS.get(FEEDS.size() - 1).body;
    }

    /** What feed fid was published with, for tests to set its channel (t) or make it a shared item (is, su). */
    public static synchronized JSONObject body(long fid) {
        return find(fid).body;
    }

    /** Removes feed fid, as its author's delete would (for tests). */
    public static synchronized void remove(long fid) {
        FEEDS.remove(find(fid));
    }

    /** How many likes the user's feeds have received (the workbench's 点赞). */
    static synchronized int likesOn(Data.User user) {
        int n = 0;
        for (Feed f : FEEDS) {
            n += f.author == user ? f.likes.size() : 0;
        }
        return n;
    }

    private static synchronized Feed find(long fid) {
        for (Feed f : FEEDS) {
            if (f.fid == fid) {
                return f;
            }
        }
        return null;
    }

    private static int heat(Feed f) {
        return f.likes.size() + f.comments.size();
    }

    private static synchronized Object list(Backend.Request r) throws Exception {
        if (r.user() == null) {
            return Backend.fail(1004, "请重新登录");
        }
        String author = r.q("f");
        int tag = parse(r.q("t"));
        boolean hot = parse(r.q("o")) == 1;
        int count = r.q("c") == null ? 10 : parse(r.q("c"));
        long after = r.q("fid") == null ? 0 : Long.parseLong(r.q("fid"));
        List<Feed> feeds = new ArrayList<>();
        for (Feed f : FEEDS) {
            if (author != null ? author.equals(f.author.uri) : tag == 0 || f.body.optInt("t") == tag) {
                feeds.add(f);
            }
        }
        Comparator<Feed> newest = (a, b) -> Long.compare(b.fid, a.fid);
        feeds.sort(hot && author == null ? Comparator.comparingInt(CircleApi::heat).reversed().thenComparing(newest) : newest);
        int from = 0;
        if (after > 0) {
            for (int i = 0; i < feeds.size(); i++) {
                if (feeds.get(i).fid == after) {
                    from = i + 1;
                }
            }
        }
        JSONArray fl = new JSONArray();
        for (int i = from; i < feeds.size() && fl.length() < count; i++) {
            fl.put(json(feeds.get(i)));
        }
        return Backend.ok("r", new JSONObject().put("fl", fl));
    }

    private static synchronized Object detail(Backend.Request r) throws Exception {
        Feed f = find(Long.parseLong(r.q("fid")));
        JSONArray fl = new JSONArray();
        if (f != null) {
            fl.put(json(f));
        }
        return Backend.ok("r", new JSONObject().put("fl", fl));
    }

    private static synchronized Object comment(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        Feed f = find(r.body.optLong("fid"));
        if (f == null) {
            return Backend.fail(1031, "该内容已删除");
        }
        switch (r.body.optInt("t")) {
        case 1:
            if (!f.likes.contains(u)) {
                f.likes.add(0, u);
                notice(f, u, 1, "", null);
            }
            return Backend.ok();
        case 2:
            f.likes.remove(u);
            return Backend.ok();
        case 3:
            for (Comment c : f.comments) {
                if (c.cid == r.body.optLong("cid")) {
                    if (c.author != u && f.author != u) {
                        return Backend.fail(1011, "无权删除该评论");
                    }
                    f.comments.remove(c);
                    return Backend.ok();
                }
            }
            return Backend.fail(1011, "该评论已删除");
        default:
            String text = r.body.optString("c").trim();
            if (text.isEmpty()) {
                return Backend.fail(1011, "评论内容不能为空");
            }
            Comment c = new Comment();
            c.cid = ++nextId;
            c.author = u;
            c.text = text;
            c.ts = System.currentTimeMillis();
            for (Comment replied : f.comments) {
                if (replied.cid == r.body.optLong("d")) {
                    c.replyTo = replied.author;
                }
            }
            f.comments.add(0, c);
            notice(f, u, 0, text, c.replyTo);
            return Backend.ok("cid", c.cid, "ts", c.ts, "d", c.replyTo == null ? 0 : c.replyTo.uid,
                    "dnm", c.replyTo == null ? "" : c.replyTo.name);
        }
    }

    private static synchronized Object delete(Backend.Request r) {
        Feed f = find(r.body.optLong("fid"));
        if (f == null) {
            return Backend.fail(1031, "该内容已删除");
        }
        if (f.author != r.user()) {
            return Backend.fail(1011, "只能删除自己的动态");
        }
        FEEDS.remove(f);
        return Backend.ok();
    }

    private static synchronized Object submit(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        JSONArray il = r.body.optJSONArray("il");
        if (r.body.optString("c").trim().isEmpty() && (il == null || il.length() == 0)
                && !r.body.has("au") && !r.body.has("vd")) {
            return Backend.fail(1011, "内容不能为空");
        }
        Feed f = new Feed();
        f.fid = ++nextId;
        f.author = u;
        f.ts = System.currentTimeMillis();
        f.body = r.body;
        for (int i = 0; il != null && i < il.length(); i++) {
            f.il.add(il.getString(i));
        }
        FEEDS.add(f);
        return Backend.ok("fid", f.fid);
    }

    /** The author's card page exists for a registered user; 1014 = no card. */

    /** The likes a user's feeds received, newest first, as a web page. */
    private static synchronized Object likesPage(Backend.Request r) {
        String uri = r.q("ownUri");
        StringBuilder html = new StringBuilder("<html><body><ul>");
        for (int i = FEEDS.size() - 1; i >= 0; i--) {
            Feed f = FEEDS.get(i);
            for (Data.User u : uri != null && uri.equals(f.author.uri) ? f.likes : new ArrayList<Data.User>()) {
                html.append("<li>").append(u.name).append(" 赞了「").append(f.body.optString("c")).append("」</li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    private static JSONObject json(Feed f) throws Exception {
        JSONObject j = new JSONObject();
        for (String k : new String[] {"title", "su", "idf", "pl", "au", "vd", "vs"}) {
            if (f.body.has(k)) {
                j.put(k, f.body.get(k));
            }
        }
        j.put("fid", f.fid);
        j.put("ts", f.ts);
        j.put("content", f.body.optString("c"));
        j.put("is", f.body.optInt("is"));
        j.put("il", new JSONArray(f.il));
        person(j, f.author);
        JSONArray cl = new JSONArray();
        for (Comment c : f.comments) {
            JSONObject cj = person(new JSONObject(), c.author);
            cj.put("cid", c.cid).put("c", c.text).put("ts", c.ts);
            cj.put("d", c.replyTo == null ? 0 : c.replyTo.uid).put("dnm", c.replyTo == null ? "" : c.replyTo.name);
            cl.put(cj);
        }
        JSONArray rl = new JSONArray();
        for (Data.User u : f.likes) {
            rl.put(person(new JSONObject(), u));
        }
        return j.put("cl", cl).put("rl", rl);
    }

    private static JSONObject person(JSONObject j, Data.User u) throws Exception {
        return j.put("uri", u.uri).put("nm", u.name).put("p", u.avatar).put("sts", u.certStatus);
    }

    /** Pushes a like (ct 1) or comment (ct 0) to the author and to the one replied to. */
    private static void notice(Feed f, Data.User actor, int ct, String text, Data.User replyTo) {
        List<Data.User> to = new ArrayList<>();
        to.add(f.author);
        if (replyTo != null && !to.contains(replyTo)) {
            to.add(replyTo);
        }
        for (Data.User u : to) {
            if (u == actor) {
                continue;
            }
            EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            String mi = "circle" + (++nextId);
            m.setMsgId(mi);
            m.setFrom("admin");
            m.setTo(u.uri);
            m.addBody(new TextMessageBody(ct == 1 ? actor.name + "赞了你的动态" : actor.name + "：" + text));
            m.setAttribute("nt", 15);
            m.setAttribute("ct", ct);
            m.setAttribute("fid", (int) f.fid);
            m.setAttribute("u", actor.uri);
            m.setAttribute("cnm", actor.name);
            m.setAttribute("p", actor.avatar);
            m.setAttribute("sts", actor.certStatus);
            m.setAttribute("cc", text);
            m.setAttribute("cts", String.valueOf(System.currentTimeMillis()));
            m.setAttribute("fc", f.body.optString("c"));
            m.setAttribute("mi", mi);
            m.setAttribute("ts", String.valueOf(System.currentTimeMillis()));
            if (replyTo != null) {
                m.setAttribute("du", replyTo.uri);
                m.setAttribute("dnm", replyTo.name);
            }
            EMChatManager.getInstance().deliverMessage(u.uri, m);
        }
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
