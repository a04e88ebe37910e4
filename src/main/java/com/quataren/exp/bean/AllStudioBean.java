/*
 * Plain holder for two string fields plus a selection flag; isCheked and getCheked both return the
 * same flag field.
 */
package com.quataren.exp.bean;

public class AllStudioBean {

    /**
     * dn : 工作室1
     * dmid : 29
     */

    private String dn;
    private String dmid;
    /**
     * Starts false, since no constructor sets it, and within this class only setCheked changes it.
     */
    private boolean cheked;

    public boolean isCheked() {
        return cheked;
    }

    public void setCheked(boolean cheked) {
        this.cheked = cheked;
    }

    public boolean getCheked() {
        return cheked;
    }

    @Override
    public String toString() {
        return "AllStudioBean{" +
                "dn='" + dn + '\'' +
                ", dmid='" + dmid + '\'' +
                ", cheked=" + cheked +
                '}';
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getDmid() {
        return dmid;
    }

    public void setDmid(String dmid) {
        this.dmid = dmid;
    }
}
