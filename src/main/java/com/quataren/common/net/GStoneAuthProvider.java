/*
 * Builds the MAC-style Authorization header: init fixes the method, request URI, timestamp and
 * nonce, and getAuthorizationString joins them into the text and signs it with HMAC-SHA256. Those
 * four fields are state shared between the two calls, so an instance serves one request at a time,
 * and init must run before each header.
 */
package com.quataren.common.net;

import android.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名。每个请求先 init(url, method)，再把 getAuthorizationString() 放进 Authorization 头:
 *
 * <pre>
 * MAC id="&lt;id&gt;", ts="&lt;ts&gt;", nonce="&lt;nonce&gt;", mac="&lt;mac&gt;"
 * </pre>
 *
 * <ul>
 * <li>id: 登录后为 uid (十进制)，登录前为手机号 (原样)。</li>
 * <li>ts: init 时的秒数 (自 1970-01-01 UTC)。</li>
 * <li>nonce: init 时生成的 8 个随机字符 [0-9a-z]。</li>
 * <li>mac: Base64 (标准字母表，带 '=' 补齐，不换行) 的 HMAC-SHA256(key, text)。
 * key = token 的 UTF-8 字节 (uid 凭据) 或编码后密码的 UTF-8 字节 (手机号凭据)；
 * text = ts + "\n" + nonce + "\n" + METHOD + "\n" + requestUri + "\n"，
 * METHOD 为大写的 GET/POST，requestUri 为 URL 的路径加 "?查询串" (原样，不解码；路径为空时是 "/")，
 * 即请求行上的那一段。</li>
 * </ul>
 * 服务端按 id 找到用户 (uid 对应其 token，手机号对应其注册时保存的编码密码)，用请求的方法和请求行的 URI
 * 以同样规则重算 mac 并比较。
 * <p>
 * generateMacString2(content) = Base64(HMAC-SHA256(key, content 的 UTF-8 字节))，不含 ts/nonce。
 * 空 key 按 HMAC 规则等同全零 key (javax.crypto 不接受空 key，这里用一个零字节，结果相同)。
 */
public class GStoneAuthProvider implements AuthProvider {
	private static final String ALGORITHM = "HmacSHA256";
	private static final String NONCE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
	/**
	 * One shared SecureRandom supplies every nonce character.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String id;
	private final String key;
	private String method = "";
	private String requestUri = "/";
	private long ts;
	private String nonce = "";

	/** 登录后: uid 与登录返回的 token。 */
	public GStoneAuthProvider(int uid, String token) {
		this(String.valueOf(uid), token);
	}

	/** 登录前: 手机号与编码后的密码。 */
	public GStoneAuthProvider(String phone, String encodedPwd) {
		this.id = phone == null ? "" : phone;
		this.key = encodedPwd == null ? "" : encodedPwd;
	}

	public void init(String url, String method) throws MalformedURLException {
		URL u = new URL(url);
		String file = u.getFile();
		this.requestUri = file.length() == 0 ? "/" : file;
		this.method = method == null ? "" : method.toUpperCase();
		// Truncated to whole seconds; e.g. 1500 ms gives 1.
		this.ts = System.currentTimeMillis() / 1000;
		StringBuilder sb = new StringBuilder();
		// Eight picks from 36 characters give 36^8, about 2.8 trillion, possible nonces.
		for (int i = 0; i < 8; i++) {
			sb.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
		}
		this.nonce = sb.toString();
	}

	@Override
	public String getAuthorizationString() {
		// Each field ends with a newline, the last one included, and the order must match what the
		// server rebuilds; e.g. a GET of /a.do at second 1 with nonce ab12cd34 signs
		// 1\nab12cd34\nGET\n/a.do\n.
		String text = ts + "\n" + nonce + "\n" + method + "\n" + requestUri + "\n";
		String mac;
		try {
			mac = generateMacString2(text);
		} catch (Exception e) {
			// HmacSHA256 is always present
			throw new IllegalStateException(e);
		}
		// Values are placed between quotes as they are, with no escaping.
		return "MAC id=\"" + id + "\", ts=\"" + ts + "\", nonce=\"" + nonce + "\", mac=\"" + mac + "\"";
	}

	/**
	 * Signs any text with the same key as the header but without ts or nonce; a null content is
	 * signed as empty text.
	 */
	public String generateMacString2(String content) throws NoSuchAlgorithmException, InvalidKeyException {
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		if (keyBytes.length == 0) {
			keyBytes = new byte[1];
		}
		Mac hmac = Mac.getInstance(ALGORITHM);
		hmac.init(new SecretKeySpec(keyBytes, ALGORITHM));
		byte[] result = hmac.doFinal((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the Base64 on one line, as a header value needs.
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
