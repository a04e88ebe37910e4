/*
 * Serializable holder of twenty-two string fields. Each field is public and also has a getter and
 * setter, so direct access and the accessors read and write the same value. Every field starts as
 * an empty string, so an unassigned field reads as empty rather than null. toString prints every
 * field except su.
 */
package com.quataren.exp.bean;

import java.io.Serializable;

public class VideoLiveBean implements Serializable {

    /**
     * ln : 测试会议
     * rn : 备案
     * ld : 1,7
     * sp :
     * ife : 1
     * lp : 更新成功.jpg
     * sd :
     * livetime : 1500260400
     * lt : 1
     * ldid : 企业，用户专题
     * la : false
     * va : 1
     * lid : 12
     * dou : 0
     * ra : true
     * ls : 3
     * ip :
     * bdid : 29
     * bdt : 45
     * dn : 企业第1组
     */

    public String ln = "";
    public String sn = "";
    public String rn = "";
    /**
     * The sample shows a comma-separated value, 1,7, kept as one string; any splitting is left to
     * callers.
     */
    public String ld = "";
    public String sp = "";
    /**
     * This is the one field toString does not print, so a logged instance does not show its value.
     */
    public String su = "";
    public String ife = "";

    public String getIfe() {
        return ife;
    }

    public void setIfe(String ife) {
        this.ife = ife;
    }

    public String getSu() {
        return su;
    }

    public void setSu(String su) {
        this.su = su;
    }

    public String lp = "";
    public String sd = "";
    /**
     * A string even though the sample holds digits, so any numeric use needs parsing by the
     * caller, and that parsing must cope with the empty default.
     */
    public String livetime = "";
    public String lt = "";
    public String ldid = "";
    /**
     * la and ra, shown as false and true in the sample, are strings here, so a caller must compare
     * or parse the text.
     */
    public String la = "";
    public String va = "";
    public String lid = "";
    public String dou = "";
    public String ra = "";
    public String ls = "";
    public String ip = "";
    /**
     * bdid, bdt and dn also appear under the same names in LiveDetialBean and IntroduceListBean.
     */
    public String bdid = "";
    public String bdt = "";
    public String dn = "";

    /**
     * Getters return the field as stored, so they return null only if a setter call or a direct
     * assignment stored null.
     */
    public String getLn() {
        return ln;
    }

    /**
     * Setters store the argument without checks, so passing null replaces the empty default.
     */
    public void setLn(String ln) {
        this.ln = ln;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getRn() {
        return rn;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public String getLd() {
        return ld;
    }

    public void setLd(String ld) {
        this.ld = ld;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public String getLp() {
        return lp;
    }

    public void setLp(String lp) {
        this.lp = lp;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getLivetime() {
        return livetime;
    }

    public void setLivetime(String livetime) {
        this.livetime = livetime;
    }

    public String getLt() {
        return lt;
    }

    public void setLt(String lt) {
        this.lt = lt;
    }

    public String getLdid() {
        return ldid;
    }

    public void setLdid(String ldid) {
        this.ldid = ldid;
    }

    public String getLa() {
        return la;
    }

    public void setLa(String la) {
        this.la = la;
    }

    public String getVa() {
        return va;
    }

    public void setVa(String va) {
        this.va = va;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getDou() {
        return dou;
    }

    public void setDou(String dou) {
        this.dou = dou;
    }

    public String getRa() {
        return ra;
    }

    public void setRa(String ra) {
        this.ra = ra;
    }

    public String getLs() {
        return ls;
    }

    public void setLs(String ls) {
        this.ls = ls;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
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

    /**
     * Prints fields in declaration order, skips su, and wraps each value in single quotes.
     */
    @Override
    public String toString() {
        return "VideoLiveBean{" +
                "ln='" + ln + '\'' +
                ", sn='" + sn + '\'' +
                ", rn='" + rn + '\'' +
                ", ld='" + ld + '\'' +
                ", sp='" + sp + '\'' +
                ", ife='" + ife + '\'' +
                ", lp='" + lp + '\'' +
                ", sd='" + sd + '\'' +
                ", livetime='" + livetime + '\'' +
                ", lt='" + lt + '\'' +
                ", ldid='" + ldid + '\'' +
                ", la='" + la + '\'' +
                ", va='" + va + '\'' +
                ", lid='" + lid + '\'' +
                ", dou='" + dou + '\'' +
                ", ra='" + ra + '\'' +
                ", ls='" + ls + '\'' +
                ", ip='" + ip + '\'' +
                ", bdid='" + bdid + '\'' +
                ", bdt='" + bdt + '\'' +
                ", dn='" + dn + '\'' +
                '}';
    }
}
