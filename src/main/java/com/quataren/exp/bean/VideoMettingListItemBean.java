/*
 * Serializable, mutable holder of eight string fields describing one entry of a
 * VideoMeetingListBean's mp list, each reachable through a getter and a setter that store values
 * unchanged. All fields start as null. toString lists all eight in declaration order, and it is
 * what appears inside the parent bean's toString output.
 */
package com.quataren.exp.bean;

import java.io.Serializable;

public class VideoMettingListItemBean implements Serializable {

    private String pn;
    private String pp;
    private String pUri;
    private String appName;
    private String rtmp;
    private String mla;
    private String streamName;
    private String lmcid;

    @Override
    public String toString() {
        return "VideoMettingListItemBean{" +
                "pn='" + pn + '\'' +
                ", pp='" + pp + '\'' +
                ", pUri='" + pUri + '\'' +
                ", appName='" + appName + '\'' +
                ", rtmp='" + rtmp + '\'' +
                ", mla='" + mla + '\'' +
                ", streamName='" + streamName + '\'' +
                ", lmcid='" + lmcid + '\'' +
                '}';
    }

    public String getLmcid() {
        return lmcid;
    }

    public void setLmcid(String lmcid) {
        this.lmcid = lmcid;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getRtmp() {
        return rtmp;
    }

    public void setRtmp(String rtmp) {
        this.rtmp = rtmp;
    }

    public String getMla() {
        return mla;
    }

    public void setMla(String mla) {
        this.mla = mla;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getPp() {
        return pp;
    }

    public void setPp(String pp) {
        this.pp = pp;
    }

    /**
     * Accessors keep the field's lowercase first letter, getpUri and setpUri, so any code that
     * looks up this property by method name must use that exact spelling.
     */
    public String getpUri() {
        return pUri;
    }

    public void setpUri(String pUri) {
        this.pUri = pUri;
    }
}
