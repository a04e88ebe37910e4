/*
 * Serializable holder for eight string fields, each with a getter and setter and all printed by
 * toString. Values shown as true in the sample above are still stored as strings, not booleans.
 */
package com.quataren.exp.bean;

import java.io.Serializable;

/**
 * Java serialization needs every field to be serializable, and all fields here are String.
 */
public class GetJonMeetBean implements Serializable {

    /**
     * pp : true
     * pn : 未知用户
     * Lmcid : 4
     * appName : liveapp
     * streamName : 104_4
     * mra : true
     * mla : true
     */

    private String pp;
    private String pn;
    private String pUri;
    private String Lmcid;
    private String appName;
    private String streamName;
    /**
     * Though sample values read true, mra and mla are strings, so a caller must parse or compare
     * the text itself.
     */
    private String mra;
    private String mla;

    @Override
    public String toString() {
        return "GetJonMeetBean{" +
                "pp='" + pp + '\'' +
                ", pn='" + pn + '\'' +
                ", pUri='" + pUri + '\'' +
                ", Lmcid='" + Lmcid + '\'' +
                ", appName='" + appName + '\'' +
                ", streamName='" + streamName + '\'' +
                ", mra='" + mra + '\'' +
                ", mla='" + mla + '\'' +
                '}';
    }

    public String getPp() {
        return pp;
    }

    public void setPp(String pp) {
        this.pp = pp;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getpUri() {
        return pUri;
    }

    public void setpUri(String pUri) {
        this.pUri = pUri;
    }

    public String getLmcid() {
        return Lmcid;
    }

    /**
     * Assigns without this. because the parameter lmcid and the field Lmcid differ in case, so the
     * two names do not clash.
     */
    public void setLmcid(String lmcid) {
        Lmcid = lmcid;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getMra() {
        return mra;
    }

    public void setMra(String mra) {
        this.mra = mra;
    }

    public String getMla() {
        return mla;
    }

    public void setMla(String mla) {
        this.mla = mla;
    }
}
