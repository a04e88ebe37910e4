/*
 * A plain serializable holder for one group member, filled and read only through getters and
 * setters. showType lets one list feed a member grid that also holds add, remove and empty cells.
 */
package com.quataren.gstonechat.data;

import java.io.Serializable;

/**
 * One member of a chat group: uri, type, name, avatar path, certification (2 = certified),
 * status (0 = in the group, 1 = left) and the kind of cell it is in a member grid
 * (0 member, 1 add button, 2 remove button, 3 empty).
 */
public class MemberInfo implements Serializable {
	/**
	 * Kept fixed so a MemberInfo serialized before a compatible change to this class still reads
	 * back; changing it makes such streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String mid;
	private int type;
	private String name;
	private String headPath;
	private int certifiStatus;
	private int status;
	private int showType;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public int getCertifiStatus() {
		return certifiStatus;
	}

	public void setCertifiStatus(int certifiStatus) {
		this.certifiStatus = certifiStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}
}
