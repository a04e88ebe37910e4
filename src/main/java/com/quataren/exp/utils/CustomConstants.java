/*
 * Shared static constants: a preference key, MAX_IMAGE_SIZE of 9 and an application name.
 */
package com.quataren.exp.utils;

public class CustomConstants {
	public static final String PREF_TEMP_IMAGES = "pref_temp_images";
	public static final int MAX_IMAGE_SIZE = 9;
	public static final String APPLICATION_NAME = "myApp";

}
