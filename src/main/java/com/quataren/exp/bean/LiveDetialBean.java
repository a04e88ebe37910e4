/*
 * Serializable holder for twenty-one public string fields and one selection flag, read and written
 * directly with no accessors. Every string starts as an empty string rather than null, so an
 * unassigned field reads as empty. Several names, such as bdid, bdt and dn, also appear in
 * VideoLiveBean and IntroduceListBean.
 */
package com.quataren.exp.bean;

import java.io.Serializable;

public class LiveDetialBean implements Serializable {
    public String lid = "";
    public String sn = "";
    public String rn = "";
    public String sp = "";
    public String ls = "";
    public String ld = "";
    public String sd = "";
    public String la = "";
    public String livetime = "";
    public String lt = "";
    public String va = "";
    public String ldid = "";
    public String dou = "";
    public String su = "";
    public String lp = "";
    public String ldur = "";
    public String ip = "";
    public String ife = "";
    public String bdid = "";
    public String bdt = "";
    public String dn = "";
    /**
     * Defaults to false, and nothing in this class changes it; toString prints it last.
     */
    public boolean isChecked = false;

    /**
     * Prints every field in declaration order, with each string value in single quotes.
     */
    @Override
    public String toString() {
        return "LiveDetialBean{" +
                "lid='" + lid + '\'' +
                ", sn='" + sn + '\'' +
                ", rn='" + rn + '\'' +
                ", sp='" + sp + '\'' +
                ", ls='" + ls + '\'' +
                ", ld='" + ld + '\'' +
                ", sd='" + sd + '\'' +
                ", la='" + la + '\'' +
                ", livetime='" + livetime + '\'' +
                ", lt='" + lt + '\'' +
                ", va='" + va + '\'' +
                ", ldid='" + ldid + '\'' +
                ", dou='" + dou + '\'' +
                ", su='" + su + '\'' +
                ", lp='" + lp + '\'' +
                ", ldur='" + ldur + '\'' +
                ", ip='" + ip + '\'' +
                ", ife='" + ife + '\'' +
                ", bdid='" + bdid + '\'' +
                ", bdt='" + bdt + '\'' +
                ", dn='" + dn + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }
}
