/*
 * Holds one private method that takes a Context and has an empty body.
 */
package com.quataren.exp.utils;

import android.content.Context;

public class ActionBarUtil {

	private void getActionBar(Context context) {
	}
}
