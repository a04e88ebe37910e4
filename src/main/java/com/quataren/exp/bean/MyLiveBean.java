/*
 * Fourteen public string fields with no defaults and no methods, so each field is null until
 * assigned.
 */
package com.quataren.exp.bean;

public class MyLiveBean {
    public String dou;
    public String la;
    public String ld;
    public String ldid;
    public String lid;
    public String livetime;
    public String lp;
    public String ls;
    public String lt;
    public String ra;
    public String rn;
    public String sd;
    public String sn;
    public String va;
}
