/*
 * Three int constants, 0, 1 and 2, naming photo kinds.
 */
package com.quataren.exp.data;

public class PhotoType {
	public static final int IMAGE=0;
	public static final int AVATAR=1;
	public static final int LOCAL=2;
}
