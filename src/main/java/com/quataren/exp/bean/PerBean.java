/*
 * Five public string fields that start empty rather than null.
 */
package com.quataren.exp.bean;

public class PerBean {

    public String n = "";
    public String mn = "";
    public String g = "";
    public String ei = "";
    public String p = "";
}
