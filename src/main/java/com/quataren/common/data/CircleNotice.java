/*
 * Carries one notification about a feed item, with private fields behind plain accessors. Every
 * setter stores its argument unchanged and every getter returns the stored value, with no checks
 * or derived values.
 */
package com.quataren.common.data;

public class CircleNotice {
    private int _ID;
    private int notifyType;
    private long feedId;
    private String uri;
    private String name;
    private String dUri;
    private String dName;
    private int commentType;
    private long commentTime;
    /**
     * Kept as an int rather than a boolean, so callers must agree on which values mean read; the
     * class never interprets it.
     */
    private int hasRead;// 是否已经被读到
    private String feedContent;
    private String commentContent;
    private String headPath;
    private String currentUserUri;// 存放当前登录人的uri
    /**
     * Another int status that is stored and returned as given, with no range checks here.
     */
    private int certifiStatus;

    public String getCurrentUserUri() {
        return currentUserUri;
    }

    public void setCurrentUserUri(String currentUserUri) {
        this.currentUserUri = currentUserUri;
    }

    public int get_ID() {
        return _ID;
    }

    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The accessor names keep the field's lowercase d after get and set, as getdUri, setdUri,
     * getdName and setdName, so callers must use those exact spellings.
     */
    public String getdUri() {
        return dUri;
    }

    public void setdUri(String dUri) {
        this.dUri = dUri;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    /**
     * Returns the raw int, so any value set is returned as is and is not normalized to 0 or 1.
     */
    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getFeedContent() {
        return feedContent;
    }

    public void setFeedContent(String feedContent) {
        this.feedContent = feedContent;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public int getCertifiStatus() {
        return certifiStatus;
    }

    public void setCertifiStatus(int certifiStatus) {
        this.certifiStatus = certifiStatus;
    }

    @Override
    public String toString() {
        // Puts every field, including currentUserUri, on one line for logging. The fields are not
        // all in declaration order, since headPath comes right after dName.
        return "CircleNotice [_ID=" + _ID + ", notifyType=" + notifyType + ", feedId=" + feedId + ", uri=" + uri
                + ", name=" + name + ", dUri=" + dUri + ", dName=" + dName + ", headPath=" + headPath
                + ", commentType=" + commentType + ", commentTime=" + commentTime + ", hasRead=" + hasRead
                + ", commentContent=" + commentContent + ", feedContent=" + feedContent + ", currentUserUri="
                + currentUserUri + ", certifiStatus=" + certifiStatus + "]";
    }
}
