/*
 * Mutable pair of a name and a checked flag with plain getters and setters. checked starts false,
 * and name stays null until set.
 */
package com.quataren.exp.bean;

/**
 * One region of the directory's region filter (R.array.region), with its checked state.
 */
public class ContactAddressBean {
    private String name;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
