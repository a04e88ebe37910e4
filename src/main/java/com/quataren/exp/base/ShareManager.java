/*
 * Sends text and webpage shares to WeChat through the SDK's IWXAPI, either to the timeline or to a
 * single chat. getInstance must be called before any share method. Each call replaces the static
 * context and creates and registers a fresh api, while the ShareManager object itself is created
 * once. Each share method first checks that the app is installed and supports the API, showing a
 * toast and returning if not. The package-visible context is also read by LoadImageActivity for
 * its image rotation.
 */
package com.quataren.exp.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareManager {
	private static ShareManager shareManager;
	/**
	 * Replaced on every getInstance call; every share method sends through whichever instance was
	 * created last.
	 */
	private static IWXAPI api;// 微信
	static Context context;// 上下文

	private ShareManager() {

	}

	/**
	 * Synchronized so concurrent first calls create one ShareManager. The context and api are
	 * still reset on every call.
	 */
	public static synchronized ShareManager getInstance(Context context_) {
		context = context_;
		api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("WECHAT_APP_ID");
		if (shareManager == null) {
			shareManager = new ShareManager();
		}
		return shareManager;
	}

	/**
	 * 分享到朋友圈
	 */
	public void shareToGroup(String title, String description,
			String picUrl, String contentUrl) {
		// Shows a toast and sends nothing when the app is missing or its version lacks API
		// support.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!api.isWXAppSupportAPI()) {
			Toast.makeText(context, "不支持此版本微信", Toast.LENGTH_SHORT).show();
			return;
		}
		// Posts the description as plain text to the timeline scene.
		WXTextObject textObj = new WXTextObject();
		textObj.text = description;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "qwe";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("eqw");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		api.sendReq(req);
	}

	/**
	 * 分享给朋友
	 */
	public void shareToFriend(String title, String description,
			String picUrl, String contentUrl) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!api.isWXAppSupportAPI()) {
			Toast.makeText(context, "不支持此版本微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXTextObject textObj = new WXTextObject();
		// Sends the title as the text and the description as the message description to a single
		// chat.
		textObj.text = title;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("transaction");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}

	/**
	 * Makes a request id from the type plus the current milliseconds, e.g. "webpage" followed by
	 * the time; a null type yields the milliseconds alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 分享网页
	 */
	public void shareWeb(boolean WXSceneTimeline, String toURl, String title,
			String description, final Object imgDefultUrl) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!api.isWXAppSupportAPI()) {
			Toast.makeText(context, "不支持此版本微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = toURl;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		// The request is sent only after Glide has a 48x48 center-cropped thumbnail; if the image
		// fails to load, the page is shared without a thumbnail.
		Glide.with(context).load(imgDefultUrl).asBitmap().toBytes().centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new SimpleTarget<byte[]>(48, 48) {
					@Override
					public void onResourceReady(byte[] data,
							GlideAnimation anim) {
						msg.thumbData = data;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						// The boolean argument picks the timeline when true and a single chat when
						// false.
						req.scene = WXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline
								: SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						onResourceReady(null, null);
					}
				});

	}
}
