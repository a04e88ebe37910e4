// Stand-in for the Easemob chat SDK, written for this project: a chat group of the in-memory chat
// service (its owner and last change time).
package com.easemob.chat;

public class EMGroup {
    private final String owner;
    private final long lastModifiedTime;

    public EMGroup(String owner, long lastModifiedTime) {
        this.owner = owner;
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getOwner() {
        return owner;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }
}
