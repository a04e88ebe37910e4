/*
 * Checks ILinkifyUtil.addLinks on a TextView. With Linkify.ALL, a web address, a phone number and
 * an e-mail address embedded in Chinese text each get a URLSpan. Each span ends where the Chinese
 * resumes. A WEB_URLS mask links nothing in a text holding only a phone number. links() collects
 * the spans in text order for the assertions.
 */
package com.quataren.exp.autolink;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ILinkifyUtilTest {

	/**
	 * Returns no spans when the text is not Spanned, as when nothing was linked. Otherwise it
	 * sorts the spans by start offset, because the assertions index them by where they stand.
	 */
	private static URLSpan[] links(TextView tv) {
		CharSequence text = tv.getText();
		if (!(text instanceof Spanned)) {
			return new URLSpan[0];
		}
		final Spanned spanned = (Spanned) text;
		URLSpan[] spans = spanned.getSpans(0, text.length(), URLSpan.class);
		// in the order they stand in the text
		Arrays.sort(spans, new Comparator<URLSpan>() {
			@Override
			public int compare(URLSpan a, URLSpan b) {
				return spanned.getSpanStart(a) - spanned.getSpanStart(b);
			}
		});
		return spans;
	}

	@Test
	public void chatTextGetsLinksThatStopAtChineseText() {
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		tv.setText("合同见www.example.com/a?b=1请查收，电话13812345678，邮件lawyer@example.com谢谢");
		ILinkifyUtil.addLinks(tv, Linkify.ALL);
		URLSpan[] spans = links(tv);
		assertEquals(3, spans.length);
		assertEquals("http://www.example.com/a?b=1", spans[0].getURL());
		assertEquals("tel:13812345678", spans[1].getURL());
		assertEquals("mailto:lawyer@example.com", spans[2].getURL());
	}

	@Test
	public void maskLeavesOtherKindsAlone() {
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		tv.setText("电话13812345678");
		ILinkifyUtil.addLinks(tv, Linkify.WEB_URLS);
		assertEquals(0, links(tv).length);
	}
}
