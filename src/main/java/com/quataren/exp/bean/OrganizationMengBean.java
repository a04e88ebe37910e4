/*
 * Six public string fields, each null until assigned; no methods.
 */
package com.quataren.exp.bean;

public class OrganizationMengBean {

    public String d;
    public String add;
    public String cl;
    public String ct;
    public String c;
    public String cn;
}
