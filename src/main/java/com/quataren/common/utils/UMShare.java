/*
 * Holds the share data set by setShareContent, and share() sends the title, text and link as plain
 * text through the system chooser. Call setShareContent first, since otherwise every field is
 * null. getmController hands callers the service instance created with each UMShare.
 */
package com.quataren.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * Share of a page (title, text, link, picture). The Umeng platform board is not in this build, so
 * share() opens the system share sheet with the title, the text and the link.
 */
public class UMShare {

	private final Context context;
	private final int mode;
	private final UMSocialService mController = new UMSocialService();
	private String content;
	private String title;
	private String targetUrl;
	private UMImage image;

	/** mode 0 or 1, as the callers choose the share board. */
	public UMShare(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	public UMImage makeUmImage(Context context, String imageUrl, String title, String text,
			String targetUrl, float size) {
		return new UMImage(context, imageUrl);
	}

	public void setShareContent(String content, String title, String targetUrl, UMImage image) {
		this.content = content;
		this.title = title;
		this.targetUrl = targetUrl;
		this.image = image;
	}

	public void share() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(targetUrl) ? content
						: (TextUtils.isEmpty(content) ? "" : content + "\n") + targetUrl);
		// The title also serves as the chooser's heading.
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			// A chooser started from a non-Activity context needs a new task.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	public UMSocialService getmController() {
		return mController;
	}
}
