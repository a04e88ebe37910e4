/*
 * Part of the backend stand-in (see Backend): live courses (rooms and lessons, questions, shares,
 * going live), viewing-time statistics, video meetings (list, members' presence, co-hosting
 * notices, stream mixing) and the micro-class items of an organisation (files, clicks, likes,
 * comments). Meeting notices reach the app as chat messages (attributes nt 26 invite/request,
 * 27 accepted/connected, 28 left; ijm, fromUri, toUri), delivered through the chat stand-in.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LiveApi {
    /** Minutes of viewing from which a person counts as qualified (QueryTrainTime qualified=1). */
    static final int QUALIFIED_MINUTES = 60;
    static final String PUSH = "rtmp://video-center.alivecdn.com/gstoneMeet/%s?vhost=live.service.example";
    static final String PLAY = "http://live.service.example/gstoneMeet/%s.m3u8";
    static final String REPLAY = "http://live.service.example/record/%s.m3u8";

    static final Map<Integer, JSONObject> LESSONS = new LinkedHashMap<>();
    static final Set<Integer> CLOSED_QUESTIONS = new LinkedHashSet<>();
    static final List<JSONObject> QUESTIONS = new ArrayList<>();
    static final List<JSONObject> SHARES = new ArrayList<>();
    static final List<JSONObject> TRAIN = new ArrayList<>();
    static final Map<Integer, JSONObject> MEETINGS = new LinkedHashMap<>();
    /** Meeting id -> participant uri -> {iol, ijm}. */
    static final Map<Integer, Map<String, int[]>> PRESENCE = new HashMap<>();
    /** Host stream name -> co-host streams mixed into it. */
    static final Map<String, Set<String>> MIXES = new HashMap<>();
    static final Map<String, JSONObject> MICRO = new LinkedHashMap<>();
    static int nextId;

    private LiveApi() {
    }

    static synchronized void register() {
        LESSONS.clear();
        CLOSED_QUESTIONS.clear();
        QUESTIONS.clear();
        SHARES.clear();
        TRAIN.clear();
        MEETINGS.clear();
        PRESENCE.clear();
        MIXES.clear();
        MICRO.clear();
        nextId = 100;
        Backend.route("/exp/GetLiveDetailNoList.do", LiveApi::lessonList);
        Backend.route("/exp/GetMyLiveInfo.do", LiveApi::myLessons);
        Backend.route("/exp/GetLiveListInfo.do", LiveApi::myLessons);
        Backend.route("/exp/GetLiveInfo.do", LiveApi::roomLessons);
        Backend.route("/exp/AddLiveInfo.do", LiveApi::saveLesson);
        Backend.route("/exp/DeleteLiveInfo.do", LiveApi::deleteLessons);
        Backend.route("/exp/UpdateLiveStatus.do", LiveApi::lessonStatus);
        Backend.route("/exp/GetLiveQuestion.do", LiveApi::questions);
        Backend.route("/exp/AddLiveQuestion.do", LiveApi::addQuestion);
        Backend.route("/exp/ClosLiveQuestion.do", LiveApi::closeQuestions);
        Backend.route("/exp/GetShareLiveInfo.do", LiveApi::shares);
        Backend.route("/exp/ShareLiveDetail.do", LiveApi::share);
        Backend.route("/exp/UpdateTrainTime.do", LiveApi::updateTrainTime);
        Backend.route("/exp/QueryTrainTime.do", LiveApi::trainTime);
        Backend.route("/exp/QueryTrainTimeDetail.do", LiveApi::trainTimeDetail);
        Backend.route("/exp/ClearTrainTime.do", LiveApi::clearTrainTime);
        Backend.route("/exp/GetLiveMeetList.do", LiveApi::meetings);
        Backend.route("/exp/ModifyMeetInfo.do", LiveApi::saveMeeting);
        Backend.route("/exp/DeleteLiveMeet.do", LiveApi::deleteMeetings);
        Backend.route("/exp/UpdateLiveMeetStatus.do", LiveApi::meetingStatus);
        Backend.route("/exp/ModifyMeetMemberStatus.do", LiveApi::memberStatus);
        Backend.route("/exp/GetJoinMeetMemeber.do", LiveApi::joined);
        Backend.route("/exp/SendMeetNotify.do", LiveApi::sendNotify);
        Backend.route("/exp/AccessMeetNotify.do", LiveApi::accessNotify);
        Backend.route("/exp/LeaveMeetNotify.do", LiveApi::leaveNotify);
        Backend.route("/exp/LiveMultipleStreamMix.do", LiveApi::mix);
        Backend.route("POST /exp/QueryDeptDocTypes.do", LiveApi::microList);
        Backend.route("/exp/QueryDeptDocs.do", LiveApi::microFiles);
        Backend.route("/exp/AddWktClickTimes.do", LiveApi::microClick);
        Backend.route("/exp/GetWktStatistics.do", LiveApi::microStatistics);
        Backend.route("/exp/GetWktCommentList.do", LiveApi::microComments);
        Backend.route("/exp/CommentWkt.do", LiveApi::microComment);
    }

    // ---- users -------------------------------------------------------------------------------

    static synchronized Data.User userByUri(String uri) {
        for (Data.User u : Data.USERS.values()) {
            if (u.uri.equals(uri)) {
                return u;
            }
        }
        return null;
    }

    /** Test hook: u is a member of studio and has chosen these workbench tools (ids of GetExpTools). */
    public static synchronized void inStudio(Data.User u, String studio, Integer... tools) {
        Data.members(studio).add(u.uri);
        DocsApi.chooseTools(u, tools);
    }

    private static JSONObject loginNeeded() {
        return Backend.fail(1004, "请重新登录");
    }

    private static int id(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int page(Backend.Request r, String name, int fallback) {
        int n = id(r.q(name));
        return n < 0 ? fallback : n;
    }

    private static <T> List<T> slice(List<T> all, int page, int count) {
        int from = Math.min(all.size(), page * count);
        return all.subList(from, Math.min(all.size(), from + count));
    }

    // ---- live courses ------------------------------------------------------------------------

    /**
     * Adds a lesson to the stand-in, as the live platform holds it: lid "" opens a new room. Used
     * by AddLiveInfo.do and by tests setting up data. Returns the lesson (fields as the app reads
     * them).
     */
    public static synchronized JSONObject addLesson(Data.User owner, String lid, String lt, String sn, long livetime,
            String ls, String ip, String ife) throws Exception {
        int ldid = ++nextId;
        String stream = "live" + ldid;
        JSONObject l = new JSONObject()
                .put("lid", lid == null || lid.isEmpty() ? String.valueOf(++nextId) : lid)
                .put("ldid", ldid).put("lt", lt).put("ln", lt).put("sn", sn).put("sp", owner.avatar)
                .put("sd", "").put("su", owner.uri).put("dou", owner.uri).put("rn", owner.name)
                .put("ld", "").put("lp", "").put("livetime", livetime).put("ls", ls)
                .put("ra", String.format(PUSH, stream)).put("la", String.format(PLAY, stream))
                .put("va", "3".equals(ls) ? String.format(REPLAY, stream) : "").put("ldur", "")
                .put("ip", ip).put("ife", ife).put("bdid", "").put("bdt", "").put("dn", "");
        LESSONS.put(ldid, l);
        return l;
    }

    private static JSONArray lessonsWhere(java.util.function.Predicate<JSONObject> keep) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : LESSONS.values()) {
            if (keep.test(l)) {
                list.add(l);
            }
        }
        list.sort((a, b) -> Long.compare(b.optLong("livetime"), a.optLong("livetime")));
        return new JSONArray(list);
    }

    private static synchronized Object lessonList(Backend.Request r) {
        String dou = r.q("dou");
        boolean publicFree = "1".equals(r.q("ip")) && "1".equals(r.q("ife"));
        JSONArray all = lessonsWhere(l -> l.optString("dou").equals(dou)
                && (!publicFree || "1".equals(l.optString("ip")) && "1".equals(l.optString("ife"))));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(all.opt(i));
        }
        return Backend.ok("ll", new JSONArray(slice(list, page(r, "p", 0), page(r, "c", 5))));
    }

    /** The lessons of a room owner or speaker (dou, else the caller). */
    private static synchronized Object myLessons(Backend.Request r) {
        Data.User u = r.user();
        String dou = r.q("dou") != null && !r.q("dou").isEmpty() ? r.q("dou") : u == null ? "" : u.uri;
        return Backend.ok("ll", lessonsWhere(l -> l.optString("dou").equals(dou) || l.optString("su").equals(dou)));
    }

    private static synchronized Object roomLessons(Backend.Request r) {
        String lid = r.q("lid");
        return Backend.ok("ll", lessonsWhere(l -> l.optString("lid").equals(lid)));
    }

    /** New lesson (ldid "") in room lid ("" = new room) or an edit of the caller's lesson ldid. */
    private static synchronized Object saveLesson(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        JSONObject b = r.body;
        if (b.optString("lt").trim().isEmpty()) {
            return Backend.fail(1051, "标题不能为空");
        }
        JSONObject l;
        String ldid = b.optString("ldid");
        if (ldid.isEmpty()) {
            l = addLesson(u, b.optString("lid"), b.optString("lt"), b.optString("sn"), b.optLong("livetime"), "1",
                    b.optString("ip", "1"), b.optString("ife", "1"));
        } else {
            l = LESSONS.get(id(ldid));
            if (l == null) {
                return Backend.fail(1050, "课程不存在");
            }
            if (!l.optString("dou").equals(u.uri)) {
                return Backend.fail(1003, "没有权限");
            }
            l.put("lt", b.optString("lt")).put("ln", b.optString("lt")).put("sn", b.optString("sn"))
                    .put("livetime", b.optLong("livetime")).put("ip", b.optString("ip", l.optString("ip")))
                    .put("ife", b.optString("ife", l.optString("ife")));
        }
        l.put("sd", b.optString("sd")).put("ld", b.optString("ld"));
        return Backend.ok("ldid", l.get("ldid"), "lid", l.get("lid"));
    }

    /** Removes the caller's lessons; another owner's lesson refuses the whole request. */
    private static Object deleteLessons(Backend.Request r) {
        return deleteOwned(r, "ldids", LESSONS, "dou", 1050, "课程不存在");
    }

    /**
     * Removes the items of store whose ids the body lists under key, when the caller is the owner
     * (field owner) of each; another owner's item refuses the whole request.
     */
    private static synchronized Object deleteOwned(Backend.Request r, String key, Map<Integer, JSONObject> store,
            String owner, int missingCode, String missing) {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        JSONArray ids = r.body.optJSONArray(key);
        if (ids == null) {
            return Backend.fail(missingCode, missing);
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject item = store.get(id(ids.opt(i)));
            if (item != null && !item.optString(owner).equals(u.uri)) {
                return Backend.fail(1003, "没有权限");
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            store.remove(id(ids.opt(i)));
        }
        return Backend.ok();
    }

    /** ls "2" live, "3" ended (the recording becomes the replay va). */
    private static synchronized Object lessonStatus(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        JSONObject l = LESSONS.get(id(r.body.opt("ldid")));
        if (l == null) {
            return Backend.fail(1050, "课程不存在");
        }
        if (!l.optString("dou").equals(u.uri) && !l.optString("su").equals(u.uri)) {
            return Backend.fail(1003, "没有权限");
        }
        String ls = r.body.optString("ls");
        l.put("ls", ls);
        if ("3".equals(ls)) {
            l.put("va", String.format(REPLAY, "live" + l.getInt("ldid")));
        }
        return Backend.ok();
    }

    private static synchronized Object questions(Backend.Request r) {
        int ldid = id(r.q("ldid"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject q : QUESTIONS) {
            if (q.optInt("ldid") == ldid) {
                list.add(0, q);
            }
        }
        return Backend.ok("ql", new JSONArray(list));
    }

    private static synchronized Object addQuestion(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        int ldid = id(r.body.opt("ldid"));
        if (!LESSONS.containsKey(ldid)) {
            return Backend.fail(1050, "课程不存在");
        }
        if (CLOSED_QUESTIONS.contains(ldid)) {
            return Backend.fail(1052, "主讲人已关闭提问");
        }
        String qd = r.body.optString("qd").trim();
        if (qd.isEmpty()) {
            return Backend.fail(1051, "问题不能为空");
        }
        QUESTIONS.add(new JSONObject().put("ldid", ldid).put("qu", u.uri).put("qn", u.name).put("qp", u.avatar)
                .put("qd", qd).put("ts", String.valueOf(System.currentTimeMillis())));
        return Backend.ok();
    }

    /** The lesson's owner stops (c "1") or allows (c "0") new questions. */
    private static synchronized Object closeQuestions(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        int ldid = id(r.body.opt("ldid"));
        JSONObject l = LESSONS.get(ldid);
        if (l == null) {
            return Backend.fail(1050, "课程不存在");
        }
        if (!l.optString("dou").equals(u.uri)) {
            return Backend.fail(1003, "没有权限");
        }
        if ("0".equals(r.body.optString("c"))) {
            CLOSED_QUESTIONS.remove(ldid);
        } else {
            CLOSED_QUESTIONS.add(ldid);
        }
        return Backend.ok();
    }

    private static synchronized Object shares(Backend.Request r) {
        int ldid = id(r.q("ldid"));
        String suri = r.q("suri");
        JSONArray sl = new JSONArray();
        for (JSONObject s : SHARES) {
            if (s.optInt("ldid") == ldid && s.optString("suri").equals(suri)) {
                sl.put(s);
            }
        }
        return Backend.ok("sl", sl);
    }

    /** Shares a lesson with a person (name, mobile); the same mobile is shared to once. */
    private static synchronized Object share(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        JSONObject b = r.body;
        int ldid = id(b.opt("ldid"));
        if (!LESSONS.containsKey(ldid)) {
            return Backend.fail(1050, "课程不存在");
        }
        String som = b.optString("som");
        for (JSONObject s : SHARES) {
            if (s.optInt("ldid") == ldid && s.optString("suri").equals(u.uri) && s.optString("som").equals(som)) {
                return Backend.fail(1053, "该手机号已分享过");
            }
        }
        Data.User to = Data.userByPhone(som);
        SHARES.add(new JSONObject().put("lsid", ++nextId).put("ldid", ldid).put("lid", r.q("lid"))
                .put("suri", u.uri).put("som", som).put("son", b.optString("son"))
                .put("sop", to == null ? "" : to.avatar).put("souri", to == null ? "" : to.uri));
        return Backend.ok();
    }

    // ---- viewing time ------------------------------------------------------------------------

    /** Records that user watched lesson ldid from start to end (epoch ms); tests and UpdateTrainTime. */
    public static synchronized void addTrainTime(Data.User user, int ldid, long start, long end) throws Exception {
        JSONObject l = LESSONS.get(ldid);
        TRAIN.add(new JSONObject().put("deptOwnUri", l == null ? Data.MAIN_STUDIO : l.optString("dou"))
                .put("dtUri", user.uri).put("dtName", user.name).put("livedid", ldid)
                .put("livedName", l == null ? "" : l.optString("lt")).put("trainTime", (end - start) / 60000)
                .put("startTime", start).put("endTime", end));
    }

    private static synchronized Object updateTrainTime(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        long start = r.body.optLong("startTime");
        long end = r.body.optLong("endTime");
        if (end < start) {
            return Backend.fail(1051, "时间不正确");
        }
        addTrainTime(u, id(r.body.opt("ldid")), start, end);
        return Backend.ok();
    }

    private static synchronized Object trainTime(Backend.Request r) throws Exception {
        String dept = r.q("deptOwnUri");
        String name = r.q("dtName");
        Map<String, JSONObject> people = new LinkedHashMap<>();
        for (JSONObject t : TRAIN) {
            if (!t.optString("deptOwnUri").equals(dept)
                    || name != null && !name.isEmpty() && !t.optString("dtName").contains(name)) {
                continue;
            }
            JSONObject p = people.computeIfAbsent(t.optString("dtUri"), k -> new JSONObject());
            p.put("dtName", t.optString("dtName")).put("dtUri", t.optString("dtUri"))
                    .put("trainTime", p.optLong("trainTime") + t.optLong("trainTime"));
        }
        int qualified = page(r, "qualified", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : people.values()) {
            boolean ok = p.optLong("trainTime") >= QUALIFIED_MINUTES;
            if (qualified == 0 || qualified == 1 && ok || qualified == 2 && !ok) {
                list.add(p);
            }
        }
        return Backend.ok("ttl", new JSONArray(slice(list, page(r, "page", 0), page(r, "count", 10))));
    }

    private static synchronized Object trainTimeDetail(Backend.Request r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : TRAIN) {
            if (t.optString("deptOwnUri").equals(r.q("deptOwnUri")) && t.optString("dtUri").equals(r.q("dtUri"))) {
                list.add(t);
            }
        }
        return Backend.ok("tdl", new JSONArray(slice(list, page(r, "page", 0), page(r, "count", 10))));
    }

    /** Only the organisation's own account clears its statistics. */
    private static synchronized Object clearTrainTime(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        String dept = r.q("deptOwnUri");
        if (!u.uri.equals(dept)) {
            return Backend.fail(1003, "没有权限");
        }
        TRAIN.removeIf(t -> t.optString("deptOwnUri").equals(dept));
        return Backend.ok();
    }

    // ---- video meetings ----------------------------------------------------------------------

    /**
     * A meeting of owner with members (uris of accounts), as ModifyMeetInfo.do creates it and as
     * tests set it up; returns the meeting object the app reads (VideoMeetingListBean).
     */
    public static synchronized JSONObject addMeeting(Data.User owner, String mt, String md, long meettime,
            List<String> memberUris) throws Exception {
        int lmid = ++nextId;
        String stream = "meet" + lmid;
        JSONArray mp = new JSONArray();
        for (String uri : memberUris) {
            Data.User m = userByUri(uri);
            String ms = stream + "_" + uri;
            mp.put(new JSONObject().put("pn", m == null ? uri : m.name).put("pp", m == null ? "" : m.avatar)
                    .put("pUri", uri).put("appName", "gstoneMeet").put("rtmp", String.format(PUSH, ms))
                    .put("mla", String.format(PLAY, ms)).put("streamName", ms).put("lmcid", ++nextId));
        }
        JSONObject meeting = new JSONObject().put("lmid", String.valueOf(lmid)).put("mt", mt).put("md", md)
                .put("mon", owner.name).put("mou", owner.uri).put("meettime", String.valueOf(meettime))
                .put("ms", "1").put("mdn", "").put("mdid", "").put("pp", owner.avatar)
                .put("ra", String.format(PUSH, stream)).put("la", String.format(PLAY, stream + "_mix"))
                .put("va", "").put("streamName", stream).put("mp", mp);
        MEETINGS.put(lmid, meeting);
        PRESENCE.put(lmid, new LinkedHashMap<>());
        return meeting;
    }

    /** The owner's and the members' uris. */
    private static List<String> participants(JSONObject meeting) {
        List<String> uris = new ArrayList<>();
        uris.add(meeting.optString("mou"));
        JSONArray mp = meeting.optJSONArray("mp");
        for (int i = 0; i < mp.length(); i++) {
            uris.add(mp.optJSONObject(i).optString("pUri"));
        }
        return uris;
    }

    /** Meetings the caller owns or attends (or those of owner dou), newest first. */
    private static synchronized Object meetings(Backend.Request r) {
        Data.User u = r.user();
        String dou = r.q("dou");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : MEETINGS.values()) {
            boolean mine = dou != null && !dou.isEmpty() ? m.optString("mou").equals(dou)
                    : u != null && participants(m).contains(u.uri);
            if (mine) {
                list.add(0, m);
            }
        }
        return Backend.ok("ml", new JSONArray(slice(list, page(r, "p", 0), page(r, "c", 20))));
    }

    /** Body {mt, md, meettime, mp:[member uris] (at most 3), mdn?, mdid?}. */
    private static synchronized Object saveMeeting(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        JSONObject b = r.body;
        JSONArray mp = b.optJSONArray("mp");
        if (b.optString("mt").trim().isEmpty()) {
            return Backend.fail(1051, "会议标题不能为空");
        }
        if (mp == null || mp.length() == 0 || mp.length() > 3) {
            return Backend.fail(1051, "请选择1至3位参会人");
        }
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < mp.length(); i++) {
            uris.add(mp.optString(i));
        }
        JSONObject m = addMeeting(u, b.optString("mt"), b.optString("md"), b.optLong("meettime"), uris);
        m.put("mdn", b.optString("mdn")).put("mdid", b.optString("mdid"));
        return Backend.ok("lmid", m.getString("lmid"));
    }

    private static Object deleteMeetings(Backend.Request r) {
        return deleteOwned(r, "lmids", MEETINGS, "mou", 1060, "会议不存在");
    }

    /** The owner starts (s 2) or ends (s 3) the meeting; ending takes everyone out of it. */
    private static synchronized Object meetingStatus(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        int lmid = id(r.body.opt("lmid"));
        JSONObject m = MEETINGS.get(lmid);
        if (m == null) {
            return Backend.fail(1060, "会议不存在");
        }
        if (!m.optString("mou").equals(u.uri)) {
            return Backend.fail(1003, "没有权限");
        }
        int s = r.body.optInt("s");
        if (s != 2 && s != 3) {
            return Backend.fail(1051, "状态不正确");
        }
        m.put("ms", String.valueOf(s));
        if (s == 3) {
            PRESENCE.get(lmid).clear();
            MIXES.remove(m.optString("streamName"));
            m.put("va", String.format(REPLAY, m.optString("streamName")));
        }
        return Backend.ok();
    }

    /** A participant says whether they are in the meeting (iol) and co-hosting (ijm). */
    private static synchronized Object memberStatus(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        int lmid = id(r.body.opt("lmid"));
        JSONObject m = MEETINGS.get(lmid);
        if (m == null) {
            return Backend.fail(1060, "会议不存在");
        }
        String uri = r.body.optString("meetUri");
        if (!uri.equals(u.uri) || !participants(m).contains(uri)) {
            return Backend.fail(1003, "没有权限");
        }
        PRESENCE.get(lmid).put(uri, new int[] { r.body.optInt("iol"), r.body.optInt("ijm") });
        return Backend.ok();
    }

    /** Participants present (iol) and co-hosting (ijm) as asked. */
    private static synchronized Object joined(Backend.Request r) throws Exception {
        int lmid = id(r.q("lmid"));
        JSONObject m = MEETINGS.get(lmid);
        if (m == null) {
            return Backend.fail(1060, "会议不存在");
        }
        int iol = page(r, "iol", 1);
        int ijm = page(r, "ijm", 0);
        JSONArray jmm = new JSONArray();
        for (Map.Entry<String, int[]> e : PRESENCE.get(lmid).entrySet()) {
            if (e.getValue()[0] != iol || e.getValue()[1] != ijm) {
                continue;
            }
            JSONObject member = member(m, e.getKey());
            Data.User p = userByUri(e.getKey());
            jmm.put(new JSONObject().put("Lmcid", member == null ? 0 : member.optInt("lmcid"))
                    .put("streamName", member == null ? m.optString("streamName") : member.optString("streamName"))
                    .put("mla", member == null ? m.optString("la") : member.optString("mla"))
                    .put("appName", "gstoneMeet")
                    .put("mra", member == null ? m.optString("ra") : member.optString("rtmp"))
                    .put("pn", p == null ? "" : p.name).put("pp", p == null ? "" : p.avatar).put("pUri", e.getKey()));
        }
        return Backend.ok("jmm", jmm);
    }

    private static JSONObject member(JSONObject meeting, String uri) {
        JSONArray mp = meeting.optJSONArray("mp");
        for (int i = 0; i < mp.length(); i++) {
            if (mp.optJSONObject(i).optString("pUri").equals(uri)) {
                return mp.optJSONObject(i);
            }
        }
        return null;
    }

    /** The meeting of a notice, when the caller and both parties belong to it (else null). */
    private static JSONObject noticeMeeting(Backend.Request r, Data.User u) {
        JSONObject m = MEETINGS.get(id(r.body.opt("lmid")));
        if (m == null || !"2".equals(m.optString("ms"))) {
            return null;
        }
        List<String> uris = participants(m);
        return uris.contains(u.uri) && uris.contains(r.body.optString("fromUri"))
                && uris.contains(r.body.optString("toUri")) ? m : null;
    }

    /** Invitation or request to co-host: notice 26 to toUri. */
    private static synchronized Object sendNotify(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        if (noticeMeeting(r, u) == null) {
            return Backend.fail(1061, "会议未在进行中");
        }
        notice(r.body.optString("toUri"), 26, r.body.optInt("ijm", 1), r.body.optString("fromUri"),
                r.body.optString("toUri"));
        return Backend.ok();
    }

    /**
     * Co-hosting accepted (from the owner) or connected (from the member, who is then co-hosting):
     * notice 27 to everyone else in the meeting.
     */
    private static synchronized Object accessNotify(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        JSONObject m = noticeMeeting(r, u);
        if (m == null) {
            return Backend.fail(1061, "会议未在进行中");
        }
        String from = r.body.optString("fromUri");
        if (!from.equals(m.optString("mou"))) {
            PRESENCE.get(id(m.optString("lmid"))).put(from, new int[] { 1, 1 });
        }
        for (String uri : participants(m)) {
            if (!uri.equals(u.uri)) {
                notice(uri, 27, 1, from, r.body.optString("toUri"));
            }
        }
        return Backend.ok();
    }

    /** fromUri stops co-hosting (the owner may stop anyone): notice 28 to the whole meeting. */
    private static synchronized Object leaveNotify(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        JSONObject m = noticeMeeting(r, u);
        String from = r.body.optString("fromUri");
        if (m == null) {
            return Backend.fail(1061, "会议未在进行中");
        }
        if (!from.equals(u.uri) && !u.uri.equals(m.optString("mou"))) {
            return Backend.fail(1003, "没有权限");
        }
        int[] presence = PRESENCE.get(id(m.optString("lmid"))).get(from);
        if (presence != null) {
            presence[1] = 0;
        }
        for (String uri : participants(m)) {
            notice(uri, 28, 0, from, r.body.optString("toUri"));
        }
        return Backend.ok();
    }

    private static void notice(String user, int nt, int ijm, String fromUri, String toUri) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody("[视频会议]"));
        message.setFrom(fromUri);
        message.setTo(user);
        message.setAttribute("nt", nt);
        message.setAttribute("ijm", ijm);
        message.setAttribute("fromUri", fromUri);
        message.setAttribute("toUri", toUri);
        Data.log("notice " + nt + " to " + user + " from " + fromUri + " to " + toUri);
        EMChatManager.getInstance().deliverMessage(user, message);
    }

    /** Mixes co-host streams into the host's stream: opt start, add or remove. */
    private static synchronized Object mix(Backend.Request r) {
        String host = r.body.optString("streamName");
        String opt = r.body.optString("opt");
        String guest = r.body.optString("mixStreamName");
        if ("start".equals(opt)) {
            MIXES.put(host, new LinkedHashSet<>());
        } else if ("add".equals(opt) || "remove".equals(opt)) {
            Set<String> mixed = MIXES.computeIfAbsent(host, k -> new LinkedHashSet<>());
            if ("add".equals(opt)) {
                mixed.add(guest);
            } else {
                mixed.remove(guest);
            }
        } else {
            return Backend.fail(1051, "不支持的操作");
        }
        return Backend.ok();
    }

    // ---- micro-class items -------------------------------------------------------------------

    /**
     * A micro-class item (dt 1 micro-class, 2 files, 3 notices) of organisation doo by author, as
     * the web portal creates it; returns its tid.
     */
    public static synchronized String addMicroClass(String doo, String dt, Data.User author, String tn, String dd)
            throws Exception {
        String tid = String.valueOf(++nextId);
        MICRO.put(tid, new JSONObject().put("tid", tid).put("tn", tn).put("dd", dd).put("do", doo).put("dt", dt)
                .put("ftid", 0).put("tl", 1).put("o", MICRO.size()).put("p", author.avatar).put("s", author.name)
                .put("t", System.currentTimeMillis()).put("clicks", 0).put("likes", new JSONArray())
                .put("comments", new JSONArray()).put("files", new JSONArray()));
        return tid;
    }

    /** A file of item tid (dt "1" document, "2" video, "3" audio; odn the stored name). */
    public static synchronized void addMicroFile(String tid, String dn, String dt, String odn, String bdid, String bdt)
            throws Exception {
        JSONArray files = MICRO.get(tid).getJSONArray("files");
        files.put(new JSONObject().put("did", ++nextId).put("dn", dn).put("dt", dt).put("o", files.length())
                .put("odn", odn).put("ts", System.currentTimeMillis()).put("bdid", bdid).put("bdt", bdt));
    }

    /** DeleteDeptDocTypes {li:[tid]} also removes the listed micro-class items of u's organisation. */
    static synchronized void deleteMicroClasses(Data.User u, JSONArray tids) {
        for (int i = 0; tids != null && i < tids.length(); i++) {
            JSONObject item = MICRO.get(tids.optString(i));
            if (item != null && item.optString("do").equals(u.uri)) {
                MICRO.remove(tids.optString(i));
            }
        }
    }

    private static JSONObject listed(JSONObject item) throws Exception {
        return new JSONObject(item.toString()).put("ct", item.optInt("clicks"))
                .put("rt", item.getJSONArray("likes").length()).put("cot", item.getJSONArray("comments").length());
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** POST ?do&dt: the organisation's items of one kind. */
    private static synchronized Object microList(Backend.Request r) throws Exception {
        JSONArray li = new JSONArray();
        for (JSONObject item : MICRO.values()) {
            if (item.optString("do").equals(r.q("do")) && item.optString("dt").equals(r.q("dt"))) {
                li.put(listed(item));
            }
        }
        return Backend.ok("li", li);
    }

    private static synchronized Object microFiles(Backend.Request r) {
        JSONObject item = MICRO.get(r.q("ti"));
        return item == null ? Backend.fail(1070, "内容不存在") : Backend.ok("dl", item.optJSONArray("files"));
    }

    private static synchronized Object microClick(Backend.Request r) throws Exception {
        JSONObject item = MICRO.get(r.body.optString("wid"));
        if (item == null) {
            return Backend.fail(1070, "内容不存在");
        }
        item.put("clicks", item.optInt("clicks") + 1);
        return Backend.ok();
    }

    private static synchronized Object microStatistics(Backend.Request r) throws Exception {
        JSONObject item = MICRO.get(r.q("wid"));
        if (item == null) {
            return Backend.fail(1070, "内容不存在");
        }
        JSONObject l = listed(item);
        return Backend.ok("cc", l.get("ct"), "rc", l.get("rt"), "coc", l.get("cot"));
    }

    /** Comments newest first, 5 a page; rs "0" when the caller has not liked the item. */
    private static synchronized Object microComments(Backend.Request r) {
        JSONObject item = MICRO.get(r.q("wid"));
        if (item == null) {
            return Backend.fail(1070, "内容不存在");
        }
        Data.User u = r.user();
        List<Object> all = new ArrayList<>();
        JSONArray comments = item.optJSONArray("comments");
        for (int i = comments.length() - 1; i >= 0; i--) {
            all.add(comments.opt(i));
        }
        boolean liked = u != null && contains(item.optJSONArray("likes"), u.uri);
        return Backend.ok("rs", liked ? "1" : "0", "ct", all.size(),
                "cl", new JSONArray(slice(all, page(r, "p", 0), page(r, "c", 5))));
    }

    /** t 0 comment (content c), 1 like, 2 unlike, 3 delete comment cid (the item's creator only). */
    private static synchronized Object microComment(Backend.Request r) throws Exception {
        Data.User u = r.user();
        if (u == null) {
            return loginNeeded();
        }
        JSONObject item = MICRO.get(r.body.optString("wid"));
        if (item == null) {
            return Backend.fail(1070, "内容不存在");
        }
        JSONArray likes = item.getJSONArray("likes");
        JSONArray comments = item.getJSONArray("comments");
        switch (r.body.optInt("t", -1)) {
            case 0:
                String c = r.body.optString("c").trim();
                if (c.isEmpty()) {
                    return Backend.fail(1051, "评论内容不能为空");
                }
                comments.put(new JSONObject().put("ci", String.valueOf(++nextId)).put("cn", u.name).put("co", c)
                        .put("cp", u.avatar).put("cu", u.uri).put("ts", String.valueOf(System.currentTimeMillis())));
                return Backend.ok();
            case 1:
                if (!contains(likes, u.uri)) {
                    likes.put(u.uri);
                }
                return Backend.ok();
            case 2:
                for (int i = likes.length() - 1; i >= 0; i--) {
                    if (u.uri.equals(likes.optString(i))) {
                        likes.remove(i);
                    }
                }
                return Backend.ok();
            case 3:
                if (!item.optString("do").equals(u.uri)) {
                    return Backend.fail(1003, "没有删除权限");
                }
                for (int i = 0; i < comments.length(); i++) {
                    if (comments.getJSONObject(i).optString("ci").equals(r.body.optString("cid"))) {
                        comments.remove(i);
                        return Backend.ok();
                    }
                }
                return Backend.fail(1071, "评论不存在");
            default:
                return Backend.fail(1051, "不支持的操作");
        }
    }
}
