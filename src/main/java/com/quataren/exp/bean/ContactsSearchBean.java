/*
 * Holds one directory row as ten strings and two string lists, all null until set. The field names
 * are the server's keys, so renaming a field, or its getter and setter, changes which key a
 * name-based mapper would fill.
 */
package com.quataren.exp.bean;

import java.util.List;

/**
 * One row of QueryExpert.do in the organisation directory, keys as the server names them; eil
 * holds specialty ids, pl region indexes.
 */
public class ContactsSearchBean {
    private String c;
    private String d;
    private String ei;
    private String en;
    private String g;
    private String p;
    private String pf;
    private String py;
    private String t;
    private String tf;
    /**
     * Both lists are stored and returned by reference, so a caller that edits a returned list
     * edits the one the bean holds. Their entries are strings, and any numeric use needs parsing
     * first.
     */
    private List<String> eil;
    private List<String> pl;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getEi() {
        return ei;
    }

    public void setEi(String ei) {
        this.ei = ei;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getPf() {
        return pf;
    }

    public void setPf(String pf) {
        this.pf = pf;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getTf() {
        return tf;
    }

    public void setTf(String tf) {
        this.tf = tf;
    }

    public List<String> getEil() {
        return eil;
    }

    public void setEil(List<String> eil) {
        this.eil = eil;
    }

    public List<String> getPl() {
        return pl;
    }

    public void setPl(List<String> pl) {
        this.pl = pl;
    }

}
