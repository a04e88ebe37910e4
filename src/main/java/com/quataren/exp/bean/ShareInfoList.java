/*
 * Plain holder for five string fields with getters, setters and toString; no field has a default,
 * so every getter returns null until its setter runs.
 */
package com.quataren.exp.bean;

public class ShareInfoList {

    /**
     * All five fields are strings, and no value is parsed or checked for format here.
     */
    private String souri;
    private String son;
    private String sop;
    private String lsid;
    private String som;

    /**
     * Prints the fields in declaration order; a null value appears as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "ShareInfoList{" +
                "souri='" + souri + '\'' +
                ", son='" + son + '\'' +
                ", sop='" + sop + '\'' +
                ", lsid='" + lsid + '\'' +
                ", som='" + som + '\'' +
                '}';
    }

    public String getSom() {
        return som;
    }

    public void setSom(String som) {
        this.som = som;
    }

    public String getSouri() {
        return souri;
    }

    public void setSouri(String souri) {
        this.souri = souri;
    }

    public String getSon() {
        return son;
    }

    public void setSon(String son) {
        this.son = son;
    }

    public String getSop() {
        return sop;
    }

    public void setSop(String sop) {
        this.sop = sop;
    }

    public String getLsid() {
        return lsid;
    }

    public void setLsid(String lsid) {
        this.lsid = lsid;
    }
}
