/*
 * Single-method listener with no arguments or return value, run to refesh.
 */
package com.quataren.exp.callback;

public interface MyRefreshCallBack {
    void refesh();
}
