/*
 * Immutable ranking row built in one constructor call and read by company name and tender count.
 */
package com.quataren.exp.data;

/**
 * One company of the bidder ranking (BidderList.do) with the number of tenders it won.
 */
public class Bidder {
    private int companyId;
    private String companyName;
    private int tenderNum;

    public Bidder(int companyId, String companyName, int tenderNum) {
        this.companyId = companyId;
        this.companyName = companyName;
        this.tenderNum = tenderNum;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Returns the count exactly as passed to the constructor.
     */
    public int getTenderNum() {
        return tenderNum;
    }
}
