/*
 * Part of the backend stand-in (see Backend): checks the Authorization header the app's
 * GStoneAuthProvider builds:
 *   MAC id="<uid or phone>", ts="<seconds>", nonce="<8 chars>", mac="<Base64 HMAC-SHA256>"
 * over ts \n nonce \n METHOD \n path?query \n, keyed by the user's token (uid) or by the encoded
 * password (phone). The caller is the user whose key reproduces the mac.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Auth {
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private Auth() {
    }

    /** The signed-in caller (signed with uid and token), or null. */
    static Data.User user(Backend.Request r) {
        Map<String, String> p = params(r);
        if (p == null || !p.get("id").matches("\\d+")) {
            return null;
        }
        Data.User u = Data.userByUid(Integer.parseInt(p.get("id")));
        return u != null && u.token != null && verify(p, r, u.token) ? u : null;
    }

    /** The caller signing with phone number and encoded password (login), or null. */
    static Data.User byPassword(Backend.Request r) {
        Map<String, String> p = params(r);
        if (p == null) {
            return null;
        }
        Data.User u = Data.userByPhone(p.get("id"));
        return u != null && verify(p, r, u.pwd) ? u : null;
    }

    private static Map<String, String> params(Backend.Request r) {
        String header = r.header("Authorization");
        if (header == null || !header.startsWith("MAC ")) {
            return null;
        }
        Map<String, String> p = new HashMap<>();
        Matcher m = PARAM.matcher(header);
        while (m.find()) {
            p.put(m.group(1), m.group(2));
        }
        return p.keySet().containsAll(java.util.Arrays.asList("id", "ts", "nonce", "mac")) ? p : null;
    }

    private static boolean verify(Map<String, String> p, Backend.Request r, String key) {
        String text = p.get("ts") + "\n" + p.get("nonce") + "\n" + r.method.toUpperCase() + "\n"
                + r.requestUri + "\n";
        return mac(key, text).equals(p.get("mac"));
    }

    static String mac(String key, String text) {
        try {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
