package com.quataren.exp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.common.utils.TextUtil;
import com.quataren.common.utils.ToastUtils;

public class Utility {

	/**
	 * How a password (login or pay) is sent to the server and kept locally: one-way, the MD5 of
	 * its UTF-8 bytes as 32 lower-case hex digits. The same password always gives the same
	 * string; the plain password never leaves the phone.
	 */
	public static String encripher(String pwd) {
		return TextUtil.toMD5String(pwd);
	}

	/** The chat service password made from the session token. */
	public static String getStrMD5(String s) {
		return TextUtil.toMD5String(s);
	}

	/** 6 to 16 letters, digits or underscores. */
	public static boolean checkPwd(String pwd) {
		return pwd != null && pwd.matches("[A-Za-z0-9_]{6,16}");
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkCellphone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	/** The device's id sent at registration. */
	public static String getEquipmentID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** "89504E47" -> {0x89, 0x50, 0x4E, 0x47}; null for null or empty text. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}
		int len = hex.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** A toast that shows one picture (for example "wrong code", "paid"). */
	public static void showToast(Context context, int drawableRes) {
		ImageView image = new ImageView(context);
		image.setImageResource(drawableRes);
		Toast toast = new Toast(context);
		toast.setView(image);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/** Tells the lawyer that a service was switched on ("开通服务") or off ("关闭服务"). */
	public static void showToastOpenOrClose(Context context, String text) {
		ToastUtils.makeText(context, text);
	}

	/** Shows defaultRes, then the avatar stored under objectKey (e.g. "<uri>.png") once it loads. */
	public static void setAvatar(final Activity activity, String objectKey, final ImageView view, int defaultRes) {
		view.setImageResource(defaultRes);
		try {
			new AvatarLoader().loadAvatar(activity, objectKey, new IBitmapCallback() {
				@Override
				public void OnSuccess(String key, final Bitmap bmp) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							view.setImageBitmap(bmp);
						}
					});
				}

				@Override
				public void OnFailure(String key) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
