/* Part of the backend stand-in (see Backend): the data every area shares, kept in memory. */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Data {

    /** An account: what registration stores and login returns. */
    public static final class User {
        public int uid;
        public String phone;
        public String callingCode = "+86";
        /** The encoded password exactly as the app sent it at registration. */
        public String pwd;
        public String token;
        public String uri;
        public int type;
        public int payPwd;
        public String name = "";
        public int certStatus = -1;
        public String company = "";
        public String avatar = "";
        public String deviceId;
        /** Settings.do: accept free questions, message reminder, online consultation. */
        public int afq = 0;
        public int fqr = 1;
        public int ocm = 1;
    }

    /** The organisation the app signs in to (mdu): registration makes a user a member. */
    public static final String MAIN_STUDIO = "e24931";

    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<Integer, User> USERS = new HashMap<>();
    static final Map<String, List<String>> MEMBERS = new HashMap<>();
    /** Texts "sent" to each phone (SMS and voice codes), newest last, as a phone would show them. */
    static final Map<String, List<String>> INBOX = new HashMap<>();
    static final List<String> LOG = new ArrayList<>();
    static int nextUid;

    private Data() {
    }

    static synchronized void reset() {
        USERS.clear();
        MEMBERS.clear();
        INBOX.clear();
        LOG.clear();
        nextUid = 1000;
    }

    static synchronized User newUser(String phone) {
        User u = new User();
        u.uid = ++nextUid;
        u.phone = phone;
        u.uri = "e" + u.uid;
        USERS.put(u.uid, u);
        return u;
    }

    public static synchronized User userByPhone(String phone) {
        for (User u : USERS.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    static synchronized User userByUid(int uid) {
        return USERS.get(uid);
    }

    static synchronized List<String> members(String studio) {
        return MEMBERS.computeIfAbsent(studio, k -> new ArrayList<>());
    }

    /** Delivers a text to a phone, as an SMS or a voice call would. */
    static synchronized void send(String phone, String text) {
        INBOX.computeIfAbsent(phone, k -> new ArrayList<>()).add(text);
        log("to " + phone + ": " + text);
    }

    /** The texts a phone has received, newest last (what its owner reads). */
    public static synchronized List<String> inbox(String phone) {
        return new ArrayList<>(INBOX.getOrDefault(phone, new ArrayList<>()));
    }

    /** What the stand-in has logged, oldest first. */
    public static synchronized List<String> log() {
        return new ArrayList<>(LOG);
    }

    static synchronized void log(String line) {
        LOG.add(line);
        System.out.println("[backend] " + line);
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String randomToken() {
        return Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36) + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
    }
}
