/*
 * addLinks runs up to three regex passes over the TextView's text, chosen by Linkify mask bits,
 * and gather collects the non-overlapping matches into one list. Only after all passes are the
 * URLSpans applied, to the existing Spannable or to a copy, and the movement method is set so taps
 * reach them. The pass order (web, then e-mail, then phone) decides which match wins when two
 * overlap.
 */
package com.quataren.exp.autolink;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes web addresses, e-mail addresses and phone numbers in a TextView clickable. The patterns
 * take ASCII characters only, so Chinese text next to a link stays out of it.
 */
public class ILinkifyUtil {

	private static final Pattern WEB_URL = Pattern.compile(
			"((https?|ftp)://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
	private static final Pattern EMAIL = Pattern.compile(
			"[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
	/**
	 * A phone match is 7 to 20 characters: an optional plus, a digit, 5 to 18 digits or hyphens,
	 * and a final digit. The lookarounds refuse a digit or a dot on either side, so digits inside
	 * 3.1415926 are not taken.
	 */
	private static final Pattern PHONE = Pattern.compile("(?<![\\d.])\\+?\\d[\\d\\-]{5,18}\\d(?![\\d.])");

	public static void addLinks(TextView text, int mask) {
		CharSequence s = text.getText();
		// Null or empty text returns before anything changes, so the movement method is left
		// untouched.
		if (s == null || s.length() == 0) {
			return;
		}
		ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
		if ((mask & Linkify.WEB_URLS) != 0) {
			gather(links, s, WEB_URL, null);
		}
		if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
			gather(links, s, EMAIL, "mailto:");
		}
		if ((mask & Linkify.PHONE_NUMBERS) != 0) {
			gather(links, s, PHONE, "tel:");
		}
		// With no matches, the TextView is left exactly as it was.
		if (links.isEmpty()) {
			return;
		}
		// Existing spans survive because a Spannable is changed in place; any other text is
		// wrapped in a SpannableString copy.
		Spannable span = s instanceof Spannable ? (Spannable) s : new SpannableString(s);
		for (LinkSpec link : links) {
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
			span.setSpan(new URLSpan(link.url), link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.setText(span);
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** Adds the matches that don't overlap a link found before. */
	private static void gather(ArrayList<LinkSpec> links, CharSequence s, Pattern pattern, String scheme) {
		Matcher m = pattern.matcher(s);
		while (m.find()) {
			boolean overlaps = false;
			for (LinkSpec link : links) {
				// Half-open ranges overlap when each starts before the other ends. A link over
				// 5..20 blocks a match over 18..25 but not one over 20..25. Earlier passes fill
				// the list first, so an address inside a web URL is dropped.
				if (m.start() < link.end && m.end() > link.start) {
					overlaps = true;
					break;
				}
			}
			if (!overlaps) {
				LinkSpec spec = new LinkSpec();
				String url = m.group();
				if (scheme != null) {
					url = scheme + url;
				} else if (url.startsWith("www.")) {
					url = "http://" + url;
				}
				spec.url = url;
				spec.start = m.start();
				spec.end = m.end();
				links.add(spec);
			}
		}
	}
}
