/*
 * Integer codes for a gesture point's state: normal, selected or wrong.
 */
package com.quataren.exp.utils;

public class GestureConstants {
	public static final int POINT_STATE_NORMAL = 0;
	public static final int POINT_STATE_SELECTED = 1;
	public static final int POINT_STATE_WRONG = 2;
	
}
