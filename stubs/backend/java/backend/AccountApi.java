/*
 * Part of the backend stand-in (see Backend): accounts. Verification codes, captchas, registration,
 * login, passwords, the answering settings, the app's latest version and feedback.
 */
package backend;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class AccountApi {
    /** Failed logins after which a captcha is asked for. */
    static final int FAILS_BEFORE_CAPTCHA = 3;
    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static final Map<String, String> CODES = new HashMap<>();
    static final Map<String, String> CAPTCHAS = new HashMap<>();
    static final Map<String, Integer> FAILS = new HashMap<>();
    static final List<String> FEEDBACK = new ArrayList<>();
    /** The latest version the update check offers: name, apk url, release notes. */
    static String latestVersion;
    static String latestUrl;
    static String latestNotes;
    /** A forced release: every request from another app version is answered 9999. */
    static boolean latestForced;

    private AccountApi() {
    }

    static void register() {
        CODES.clear();
        CAPTCHAS.clear();
        FAILS.clear();
        FEEDBACK.clear();
        latestVersion = null;
        latestForced = false;
        Backend.route("/comm/Verify.do", AccountApi::verify);
        Backend.route("/comm/Captcha.do", AccountApi::captcha);
        Backend.route("/comm/Update.do", AccountApi::update);
        Backend.route("/exp/Reg.do", AccountApi::reg);
        Backend.route("/exp/Login.do", AccountApi::login);
        Backend.route("/exp/Pwd.do", AccountApi::pwd);
        Backend.route("/exp/Settings.do", AccountApi::settings);
        Backend.route("/exp/Set.do", AccountApi::set);
        Backend.route("/exp/Feedback.do", AccountApi::feedback);
    }

    /** Publishes a newer app version, as a release would (tests and the start call this). */
    public static void publish(String version, String apkUrl, String notes, boolean forced) {
        latestVersion = version;
        latestUrl = apkUrl;
        latestNotes = notes;
        latestForced = forced;
    }

    /**
     * The forced-upgrade answer for a request from an app whose version (in its User-Agent,
     * android/exp/<code>/<name>/...) is not the forced release, else null.
     */
    static JSONObject forcedUpgrade(Backend.Request r) throws Exception {
        if (!latestForced) {
            return null;
        }
        String[] ua = String.valueOf(r.header("User-Agent")).split("/");
        if (ua.length > 3 && latestVersion.equals(ua[3])) {
            return null;
        }
        JSONObject json = Backend.fail(9999, "请升级到最新版本");
        json.put("u", latestUrl);
        json.put("v", latestVersion);
        json.put("n", latestNotes);
        return json;
    }

    /** Creates an account as the server would hold it (a member of the main organisation). */
    public static Data.User addAccount(String phone, String encodedPwd, String name) {
        Data.User u = Data.newUser(phone);
        u.pwd = encodedPwd;
        u.type = 1;
        u.name = name;
        Data.members(Data.MAIN_STUDIO).add(u.uri);
        return u;
    }

    /** Feedback received so far, oldest first. */
    public static synchronized List<String> feedback() {
        return new ArrayList<>(FEEDBACK);
    }

    private static Object verify(Backend.Request r) {
        String phone = r.q("pn");
        if (phone == null || phone.isEmpty()) {
            return Backend.fail(1011, "手机号不能为空");
        }
        String code = Data.randomDigits(6);
        synchronized (CODES) {
            CODES.put(phone, code);
        }
        boolean voice = "1".equals(r.q("t"));
        Data.send(phone, (voice ? "【语音】" : "") + "您的验证码是" + code + "，请勿告诉他人。");
        return Backend.ok();
    }

    /** True when the code is the last one sent to the phone; a code is good once. */
    static boolean takeCode(String phone, String code) {
        synchronized (CODES) {
            if (code != null && code.equals(CODES.get(phone))) {
                CODES.remove(phone);
                return true;
            }
            return false;
        }
    }

    private static Object captcha(Backend.Request r) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(CAPTCHA_LETTERS.charAt(Data.RANDOM.nextInt(CAPTCHA_LETTERS.length())));
        }
        String cid = Data.randomToken();
        synchronized (CAPTCHAS) {
            CAPTCHAS.put(cid, text.toString());
        }
        Data.log("captcha " + cid + ": " + text);
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(text.toString(), 18, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StringBuilder hex = new StringBuilder();
        for (byte b : png.toByteArray()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return Backend.ok("cid", cid, "cs", hex.toString());
    }

    private static Object reg(Backend.Request r) throws Exception {
        JSONObject b = r.body;
        String phone = b.optString("pn");
        if (!takeCode(phone, b.optString("vc"))) {
            return Backend.fail(1001, "验证码错误");
        }
        if (Data.userByPhone(phone) != null || b.optString("pwd").isEmpty()) {
            return Backend.fail(1004, "该手机号已注册");
        }
        Data.User u = addAccount(phone, b.optString("pwd"), b.optString("en"));
        u.type = b.optInt("t", 1);
        u.deviceId = b.optString("epid");
        return Backend.ok();
    }

    private static Object login(Backend.Request r) throws Exception {
        String phone = phoneOf(r);
        int fails;
        synchronized (FAILS) {
            fails = FAILS.getOrDefault(phone, 0);
        }
        if (fails >= FAILS_BEFORE_CAPTCHA) {
            String cid = r.q("cid");
            if (cid == null) {
                return Backend.fail(1002, "请输入验证码");
            }
            String text;
            synchronized (CAPTCHAS) {
                text = CAPTCHAS.remove(cid);
            }
            if (text == null || !text.equalsIgnoreCase(r.q("cv"))) {
                return Backend.fail(1003, "验证码错误");
            }
        }
        Data.User u = Auth.byPassword(r);
        if (u == null) {
            synchronized (FAILS) {
                FAILS.put(phone, fails + 1);
            }
            return Backend.fail(1004, "账号或密码错误");
        }
        String studio = r.q("mdu");
        if (studio != null && !Data.members(studio).contains(u.uri)) {
            return Backend.fail(1055, "非本机构成员，禁止登录！");
        }
        synchronized (FAILS) {
            FAILS.remove(phone);
        }
        u.token = Data.randomToken();
        JSONObject user = new JSONObject();
        user.put("uid", u.uid);
        user.put("k", u.token);
        user.put("ja", u.uri);
        user.put("t", u.type);
        user.put("p", u.payPwd);
        user.put("n", u.name);
        user.put("ac", u.callingCode);
        user.put("s", u.certStatus);
        user.put("cn", u.company);
        user.put("por", u.avatar);
        return Backend.ok("u", user);
    }

    /** The id the request is signed with (a phone number at login). */
    private static String phoneOf(Backend.Request r) {
        String header = r.header("Authorization");
        if (header == null) {
            return "";
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : "";
    }

    private static Object pwd(Backend.Request r) {
        JSONObject b = r.body;
        String newPwd = b.optString("pwd");
        if (b.has("vc")) {
            Data.User u = Data.userByPhone(b.optString("pn"));
            if (!takeCode(b.optString("pn"), b.optString("vc")) || u == null) {
                return Backend.fail(1001, "验证码错误");
            }
            u.pwd = newPwd;
            return Backend.ok();
        }
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        if (!u.pwd.equals(b.optString("op"))) {
            return Backend.fail(1006, "原密码错误");
        }
        u.pwd = newPwd;
        return Backend.ok();
    }

    private static Object settings(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        return Backend.ok("afq", u.afq, "fqr", u.fqr, "ocm", u.ocm);
    }

    private static Object set(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        u.afq = r.body.optInt("afq", u.afq);
        u.fqr = r.body.optInt("fqr", u.fqr);
        u.ocm = r.body.optInt("ocm", u.ocm);
        return Backend.ok();
    }

    private static Object update(Backend.Request r) {
        if (latestVersion == null) {
            return Backend.ok("iu", "0", "v", "", "u", "", "n", "", "f", 0);
        }
        return Backend.ok("iu", "1", "v", latestVersion, "u", latestUrl, "n", latestNotes, "f", latestForced ? 1 : 0);
    }

    private static Object feedback(Backend.Request r) {
        Data.User u = r.user();
        if (u == null) {
            return Backend.fail(1004, "请重新登录");
        }
        synchronized (AccountApi.class) {
            FEEDBACK.add(u.uri + ": " + r.body.optString("content"));
        }
        return Backend.ok();
    }
}
