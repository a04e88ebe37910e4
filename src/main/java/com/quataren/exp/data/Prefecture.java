/*
 * Immutable tender row built in one constructor call and read through getters.
 */
package com.quataren.exp.data;

/**
 * One tender of the task zone (QueryTender.do): publisher, title, deadline, bids count and the
 * bidder named for it.
 */
public class Prefecture {
    private String nameOrUnit;
    private String title;
    /**
     * A long time value taken as given by the constructor.
     */
    private long time;
    private int count;
    /**
     * Held as given; no setters exist, so a changed tender needs a new object.
     */
    private String bn;

    public Prefecture(String nameOrUnit, String title, long time, int count, String bn) {
        this.nameOrUnit = nameOrUnit;
        this.title = title;
        this.time = time;
        this.count = count;
        this.bn = bn;
    }

    public String getNameOrUnit() {
        return nameOrUnit;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public String getBn() {
        return bn;
    }
}
