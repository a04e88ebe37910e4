/*
 * Immutable address-book row fixed at construction and read through three getters.
 */
package com.quataren.exp.data;

/**
 * A person of the phone's address book: name, phone number and company.
 */
public class Directory {
    /**
     * linkman holds the person's name and office the company, matching the constructor order name,
     * phone, company.
     */
    private String linkman;
    private String phone;
    private String office;

    public Directory(String linkman, String phone, String office) {
        this.linkman = linkman;
        this.phone = phone;
        this.office = office;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getPhone() {
        return phone;
    }

    public String getOffice() {
        return office;
    }
}
