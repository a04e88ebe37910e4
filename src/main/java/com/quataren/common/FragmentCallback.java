/*
 * Lets an implementer receive a result code and Intent tagged with the id of the fragment that
 * produced them.
 */
package com.quataren.common;

import android.content.Intent;

public interface FragmentCallback {

	public abstract void onFragmentResult(int fragmentId, int resultCode, Intent data);

}
