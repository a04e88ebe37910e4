/*
 * Id and name strings plus a checked flag. The flag is not part of the si/sn data, so it starts
 * false on every new instance and changes only through setChecked.
 */
package com.quataren.exp.bean;

/**
 * One specialty of SpecialList.do ("si" id, "sn" name), with its checked state in a filter.
 */
public class ExpertBean {
    private String si;
    private String sn;
    private boolean checked;

    public String getSi() {
        return si;
    }

    public void setSi(String si) {
        this.si = si;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
