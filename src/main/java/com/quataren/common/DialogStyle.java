/*
 * Integer codes for dialog button layouts: OK is 0 and OK_CANCEL is 1.
 */
package com.quataren.common;

public final class DialogStyle {
	
	public static int OK = 0;
	public static int OK_CANCEL = 1;
}
