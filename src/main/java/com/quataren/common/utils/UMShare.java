package com.quataren.common.utils;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * Share of a page (title, text, link, picture) through the Umeng share service. No share
 * platform can be reached from this build, so share() tells the user that sharing is not
 * available instead of opening the platform board.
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
		ToastUtils.makeText(context, "暂不支持分享");
	}

	public UMSocialService getmController() {
		return mController;
	}
}
