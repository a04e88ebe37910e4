/*
 * Alerts the user with the default notification sound and a short double vibration.
 */
package com.quataren.common.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

public class RingAndVibratorUtil {

	/** Plays the default notification sound and vibrates briefly. */
	public static void callVibratorAndRing(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// getRingtone gives null when no default sound can be loaded; then only the vibration
		// runs.
		if (ringtone != null) {
			ringtone.play();
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The pattern waits 0 ms, vibrates 200, pauses 100 and vibrates 200; -1 plays it once
			// without repeating.
			vibrator.vibrate(new long[]{0, 200, 100, 200}, -1);
		}
	}
}
