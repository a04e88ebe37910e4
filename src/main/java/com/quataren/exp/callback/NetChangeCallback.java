/*
 * Listener receiving one boolean telling whether a network is available.
 */
package com.quataren.exp.callback;

public interface NetChangeCallback {
    void netChange(boolean networkAvailable);
}
