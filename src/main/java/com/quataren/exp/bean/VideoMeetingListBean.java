/*
 * Serializable, mutable holder of fourteen string fields, a list of VideoMettingListItemBean
 * entries and a boolean flag, read and written only through plain getters and setters with no
 * validation or defaults. Every String field starts as null and isChecked starts as false until a
 * setter runs. The nested items travel with this object, so Java serialization of the bean also
 * serializes the list held in mp and each item in it.
 */
package com.quataren.exp.bean;

import java.io.Serializable;
import java.util.List;

public class VideoMeetingListBean implements Serializable {
	private String lmid;
	private String mt;
	private String md;
	private String mon;
	private String mou;
	private String meettime;
	private String mdn;
	private String mdid;
	private String pp;
	private String ra;
	private String la;
	private String va;
	private String streamName;
	private String ms;
	/**
	 * Holds the caller's list reference as is; for serialization to succeed, the List
	 * implementation stored here must itself be serializable.
	 */
	private List<VideoMettingListItemBean> mp;
	/**
	 * Accessors are named isChecked/setChecked, so bean tools see this as a property called
	 * checked.
	 */
	private boolean isChecked;


	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public String getMs() {
		return ms;
	}

	public void setMs(String ms) {
		this.ms = ms;
	}

	/**
	 * Returns the stored reference, not a copy, so edits through the returned list change this
	 * bean's contents.
	 */
	public List<VideoMettingListItemBean> getMp() {
		return mp;
	}

	/**
	 * Stores the given list directly; null is accepted and later makes getMp return null.
	 */
	public void setMp(List<VideoMettingListItemBean> mp) {
		this.mp = mp;
	}

	/**
	 * Includes every field except streamName and isChecked; mp is rendered through the list's own
	 * toString, which calls each item's toString, then wrapped in quotes.
	 */
	@Override
	public String toString() {
		return "VideoMeetingListBean{" +
				"lmid='" + lmid + '\'' +
				", mt='" + mt + '\'' +
				", md='" + md + '\'' +
				", mon='" + mon + '\'' +
				", mou='" + mou + '\'' +
				", meettime='" + meettime + '\'' +
				", mdn='" + mdn + '\'' +
				", mdid='" + mdid + '\'' +
				", mp='" + mp + '\'' +
				", pp='" + pp + '\'' +
				", ra='" + ra + '\'' +
				", la='" + la + '\'' +
				", va='" + va + '\'' +
				", ms='" + ms + '\'' +
				'}';
	}

	public String getLmid() {
		return lmid;
	}

	public void setLmid(String lmid) {
		this.lmid = lmid;
	}

	public String getMt() {
		return mt;
	}

	public void setMt(String mt) {
		this.mt = mt;
	}

	public String getMd() {
		return md;
	}

	public void setMd(String md) {
		this.md = md;
	}

	public String getMon() {
		return mon;
	}

	public void setMon(String mon) {
		this.mon = mon;
	}

	public String getMou() {
		return mou;
	}

	public void setMou(String mou) {
		this.mou = mou;
	}

	public String getMeettime() {
		return meettime;
	}

	public void setMeettime(String meettime) {
		this.meettime = meettime;
	}

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public String getMdid() {
		return mdid;
	}

	public void setMdid(String mdid) {
		this.mdid = mdid;
	}

	public String getPp() {
		return pp;
	}

	public void setPp(String pp) {
		this.pp = pp;
	}

	public String getRa() {
		return ra;
	}

	public void setRa(String ra) {
		this.ra = ra;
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
}
