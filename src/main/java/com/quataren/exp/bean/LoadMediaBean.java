/*
 * Serializable path-and-flag pair whose constructors chain, so the two-argument one sets path and
 * then checked; otherwise the flag stays false.
 */
package com.quataren.exp.bean;

import java.io.Serializable;

public class LoadMediaBean implements Serializable {

    public String path;
    public boolean checked;

    public LoadMediaBean() {
    }

    public LoadMediaBean(String path) {
        this();
        this.path = path;
    }

    public LoadMediaBean(String path, boolean checked) {
        this(path);
        this.checked = checked;
    }
}
