/*
 * Plain holder for three string fields with getters, setters and a toString that lists each in
 * quotes.
 */
package com.quataren.exp.bean;

public class IntroduceListBean {

    /**
     * bdid : 29
     * bdt : 45
     */

    private String bdid;
    private String bdt;
    /**
     * Not covered by the sample above; like the other fields it stays null until set.
     */
    private String dn;

    @Override
    public String toString() {
        return "IntroduceListBean{" +
                "bdid='" + bdid + '\'' +
                ", bdt='" + bdt + '\'' +
                ", dn='" + dn + '\'' +
                '}';
    }

    public String getBdid() {
        return bdid;
    }

    public void setBdid(String bdid) {
        this.bdid = bdid;
    }

    public String getBdt() {
        return bdt;
    }

    public void setBdt(String bdt) {
        this.bdt = bdt;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }
}
