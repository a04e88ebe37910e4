/*
 * Builds Authorization headers with GStoneAuthProvider and checks them the way a server would: it
 * parses the fields, then recomputes the MAC from the header's own ts and nonce. Each test varies
 * one input to show what the signature binds.
 */
package com.quataren.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The Authorization header checked the way the backend stand-in checks it: parse the fields and
 * recompute HMAC-SHA256(key, ts\nnonce\nMETHOD\nrequestUri\n).
 */
public class GStoneAuthProviderTest {

	/**
	 * Collects every name="value" pair after the MAC scheme word; a value cannot contain a quote,
	 * and a repeated name keeps the last value.
	 */
	private static Map<String, String> parse(String header) {
		assertTrue(header, header.startsWith("MAC "));
		Map<String, String> fields = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
		while (m.find()) {
			fields.put(m.group(1), m.group(2));
		}
		return fields;
	}

	private static String expectedMac(String key, Map<String, String> f, String method, String requestUri)
			throws Exception {
		Mac hmac = Mac.getInstance("HmacSHA256");
		hmac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		// The signed text uses the path and query only, without scheme or host, and ends with a
		// newline, for example 100\nab12cd34\nGET\n/exp/Login.do?v=1.0.0\n.
		String text = f.get("ts") + "\n" + f.get("nonce") + "\n" + method + "\n" + requestUri + "\n";
		return Base64.getEncoder().encodeToString(hmac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void signedInHeaderCarriesUidAndVerifiesForItsRequestOnly() throws Exception {
		GStoneAuthProvider provider = new GStoneAuthProvider(42, "tok-en");
		// The method is passed lowercase but is signed as GET, and the host is left out of the
		// signed uri.
		provider.init("http://api.example/exp/UserInfo.do?v=1.0.0&uid=7", "get");
		Map<String, String> f = parse(provider.getAuthorizationString());

		assertEquals("42", f.get("id"));
		long now = System.currentTimeMillis() / 1000;
		// ts is in seconds and must be within a minute of now.
		assertTrue(Math.abs(now - Long.parseLong(f.get("ts"))) < 60);
		assertTrue(f.get("nonce").matches("[0-9a-z]{8}"));
		assertEquals(expectedMac("tok-en", f, "GET", "/exp/UserInfo.do?v=1.0.0&uid=7"), f.get("mac"));
		// another query, path, method or key does not verify
		assertNotEquals(expectedMac("tok-en", f, "GET", "/exp/UserInfo.do?v=1.0.0&uid=8"), f.get("mac"));
		assertNotEquals(expectedMac("tok-en", f, "POST", "/exp/UserInfo.do?v=1.0.0&uid=7"), f.get("mac"));
		assertNotEquals(expectedMac("other", f, "GET", "/exp/UserInfo.do?v=1.0.0&uid=7"), f.get("mac"));
	}

	@Test
	public void loginHeaderIsKeyedByEncodedPasswordAndFreshPerRequest() throws Exception {
		// Before login there is no uid or token, so the phone is the id and the encoded password
		// is the key.
		GStoneAuthProvider provider = new GStoneAuthProvider("13800000000", "ENCODED");
		provider.init("https://api.example/exp/Login.do?v=1.0.0", "GET");
		Map<String, String> first = parse(provider.getAuthorizationString());
		assertEquals("13800000000", first.get("id"));
		assertEquals(expectedMac("ENCODED", first, "GET", "/exp/Login.do?v=1.0.0"), first.get("mac"));

		// same provider, next request: new nonce, signed for the new URL
		provider.init("http://server.example/exp/Set.do?v=1.0.0", "POST");
		Map<String, String> second = parse(provider.getAuthorizationString());
		assertNotEquals(first.get("nonce"), second.get("nonce"));
		assertEquals(expectedMac("ENCODED", second, "POST", "/exp/Set.do?v=1.0.0"), second.get("mac"));
	}

	@Test
	public void verifyTokenIsTheSameForTheSamePhoneOnly() throws Exception {
		GStoneAuthProvider provider = new GStoneAuthProvider("", "");
		// The result is fixed per phone, with no time or nonce in it, since two separate providers
		// agree.
		String token = provider.generateMacString2("13800000000");
		assertEquals(token, new GStoneAuthProvider("", "").generateMacString2("13800000000"));
		assertNotEquals(token, provider.generateMacString2("13800000001"));
	}
}
