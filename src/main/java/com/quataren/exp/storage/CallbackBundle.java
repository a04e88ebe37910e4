/*
 * Single-method callback through which a Bundle is handed to the implementer.
 */
package com.quataren.exp.storage;

import android.os.Bundle;

public interface CallbackBundle {
	void callback(Bundle bundle);
}
