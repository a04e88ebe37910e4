/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.dordenex.fresco.ui.widget;

public class MyListener {
}
