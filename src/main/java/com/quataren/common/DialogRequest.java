/*
 * Request-code constants for dialogs; INPUT has the value 1.
 */
package com.quataren.common;

public final class DialogRequest {
	
	public final static int INPUT	= 1;
}
