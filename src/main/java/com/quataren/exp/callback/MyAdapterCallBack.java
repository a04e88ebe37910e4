/*
 * Listener that receives an int position when a click is reported.
 */
package com.quataren.exp.callback;

public interface MyAdapterCallBack {
    void clickAndPosition(int position);
}
