/*
 * Holds one bid row whose filled fields depend on which constructor built it; fields a constructor
 * does not set stay 0 or null and there are no setters.
 */
package com.quataren.exp.data;

/**
 * One row of the bid management lists (BidList.do); each tab fills the fields its status carries.
 */
public class Bid {
    private int bidId;
    private int bc;
    private int tenderId;
    private int userId;
    private long groupId;
    private String title;
    private long bitTime;
    private long confirmTime;

    /** Bids tab (s=3). */
    public Bid(int tenderId, String title, long bitTime) {
        // Only tenderId, title and bitTime are set; bidId, bc, userId, groupId and confirmTime
        // stay 0.
        this.tenderId = tenderId;
        this.title = title;
        this.bitTime = bitTime;
    }

    /** Compile tab (s=0). */
    public Bid(int bidId, int tenderId, String title, long bitTime) {
        // Chains to the Bids-tab constructor, so bidId is the only field added on top of it.
        this(tenderId, title, bitTime);
        this.bidId = bidId;
    }

    /** Invited tab (s=2). */
    public Bid(int bc, int tenderId, long groupId, String title, long confirmTime) {
        // Does not chain: bitTime, bidId and userId stay 0, and only this constructor sets groupId
        // and confirmTime.
        this.bc = bc;
        this.tenderId = tenderId;
        this.groupId = groupId;
        this.title = title;
        this.confirmTime = confirmTime;
    }

    /** Inviting tab (s=1). */
    public Bid(int bidId, int bc, int tenderId, int userId, String title, long bitTime) {
        // Chains through the Compile-tab constructor, so every field is filled except groupId and
        // confirmTime.
        this(bidId, tenderId, title, bitTime);
        this.bc = bc;
        this.userId = userId;
    }

    public int getBidId() {
        return bidId;
    }

    public int getBc() {
        return bc;
    }

    public int getTenderId() {
        return tenderId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Nonzero only for rows built by the Invited-tab constructor.
     */
    public long getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stays 0 for Invited-tab rows, which carry confirmTime instead.
     */
    public long getBitTime() {
        return bitTime;
    }

    public long getConfirmTime() {
        return confirmTime;
    }
}
