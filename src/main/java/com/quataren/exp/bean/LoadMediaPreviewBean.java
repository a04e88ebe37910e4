/*
 * Serializable bundle of a media list, a path list, an index, a limit and two flags. Constructors
 * chain through the no-argument one, so unset fields keep their defaults: defaultNumber 9, process
 * LAST_TIME, origin false, currentIndex 0 and both lists null.
 */
package com.quataren.exp.bean;

import java.io.Serializable;
import java.util.List;

public class LoadMediaPreviewBean implements Serializable {


    public List<LoadMediaBean> mediaPreviewBeans;
    public List<String> paths;
    public int currentIndex;
    public int defaultNumber = 9;
    public boolean origin;
    public Process process = Process.LAST_TIME;

    public enum Process {
        ORIGIN, LAST_TIME
    }

    public LoadMediaPreviewBean(int defaultNumber) {
        this();
        this.defaultNumber = defaultNumber;
    }

    public LoadMediaPreviewBean() {
    }

    public LoadMediaPreviewBean(boolean origin, List<String> paths) {
        this();
        this.origin = origin;
        this.paths = paths;
    }

    public LoadMediaPreviewBean(Process process, List<String> paths) {
        this();
        this.process = process;
        this.paths = paths;
    }

    /**
     * Delegates to the origin-and-paths constructor, so process stays LAST_TIME; defaultNumber is
     * then overwritten with the argument.
     */
    public LoadMediaPreviewBean(boolean origin, int currentIndex, List<LoadMediaBean> mediaPreviewBeans, List<String> paths, int defaultNumber) {
        this(origin, paths);
        this.mediaPreviewBeans = mediaPreviewBeans;
        this.currentIndex = currentIndex;
        this.defaultNumber = defaultNumber;
    }
}
