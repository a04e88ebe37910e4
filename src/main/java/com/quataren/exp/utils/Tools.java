/*
 * Static helpers shared by the screens. They start activities with typed extras, show and hide the
 * soft keyboard, turn an ImageView's picture into a Bitmap, and save pictures to the MediaStore
 * gallery. The rest are thin wrappers over AndroidUtil, LvshiViewUtils and ViewHolder for sizes,
 * network state and view lookup. Each method stands alone, and none keeps state between calls.
 */
package com.quataren.exp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.quataren.common.utils.AndroidUtil;
import com.quataren.exp.base.ViewHolder;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Tools {

	/**
	 * Only null and "" count as empty. A string of spaces such as "  " is not empty here, unlike
	 * in Utility.isNotBlank, which trims first.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isConnection(Context context) {
		return AndroidUtil.isNetworkAvailable(context);
	}

	public static void activityJump(Context context, Class<?> cls, boolean finish) {
		activityJump(context, cls, finish, null);
	}

	/** Opens cls with the map's entries as extras; finish closes the calling screen. */
	public static void activityJump(Context context, Class<?> cls, boolean finish, HashMap<String, Object> extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			for (Map.Entry<String, Object> e : extras.entrySet()) {
				Object v = e.getValue();
				// The typed branches come before Serializable because String and the boxed numbers
				// are Serializable too. Checked first, they are stored as plain extras that
				// getStringExtra or getIntExtra can read. Null values, and values of any other
				// type, are skipped without notice.
				if (v instanceof String) {
					intent.putExtra(e.getKey(), (String) v);
				} else if (v instanceof Boolean) {
					intent.putExtra(e.getKey(), (Boolean) v);
				} else if (v instanceof Integer) {
					intent.putExtra(e.getKey(), (Integer) v);
				} else if (v instanceof Long) {
					intent.putExtra(e.getKey(), (Long) v);
				} else if (v instanceof Double) {
					intent.putExtra(e.getKey(), (Double) v);
				} else if (v instanceof Serializable) {
					intent.putExtra(e.getKey(), (Serializable) v);
				}
			}
		}
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or the platform refuses the start.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// finish is ignored for non-Activity contexts. The calling screen is closed only after the
		// new screen has been asked to start.
		if (finish && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/** Hides the keyboard of view, or of the focused view of activity when view is null. */
	public static void closeSoftKeyboard(View view, Activity activity) {
		AndroidUtil.setInputmethodHide(activity, view != null ? view : activity.getCurrentFocus());
	}

	public static void openSoftKeyboard(EditText editText) {
		// Focus comes first because the input method shows the keyboard for the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** The picture an ImageView shows, or null when it shows none. */
	public static Bitmap getBitmapFromImageView(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable already holds a bitmap, and that bitmap is returned without any
		// drawing.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables with no intrinsic size, such as a ColorDrawable reporting -1, have no natural
		// size to draw at, so the result is null.
		if (w <= 0 || h <= 0) {
			return null;
		}
		// Any other drawable is painted onto a new ARGB_8888 bitmap of its intrinsic size; a 48x48
		// drawable gives a 48x48 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Saves the picture to the gallery; returns its content:// address, or null. */
	public static String insertIntoPictureLib(Bitmap bitmap, Context context) {
		// The title is "IMG_" followed by the current time in milliseconds, and the description is
		// left null.
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"IMG_" + System.currentTimeMillis(), null);
	}

	/** Saves the picture file at path to the gallery; returns its content:// address, or null. */
	public static String insertIntoPictureLib(String path, Context context) {
		try {
			return MediaStore.Images.Media.insertImage(context.getContentResolver(), path,
					"IMG_" + System.currentTimeMillis(), null);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public static int getDipValue(Context context, int dp) {
		return LvshiViewUtils.dip2px(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return AndroidUtil.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return AndroidUtil.getScreenHeight(context);
	}

	/** Height of the system's navigation bar in pixels (0 when there is none). */
	public static int getNavigationBarHeight(Context context) {
		// The height is read from the platform's own "navigation_bar_height" dimension.
		// getIdentifier gives 0 when that resource does not exist, and the method then returns 0.
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static <T extends View> T getWidget(View view, int id) {
		// Looks up a child view by id through ViewHolder; the caller's assignment decides T.
		return ViewHolder.get(view, id);
	}
}
