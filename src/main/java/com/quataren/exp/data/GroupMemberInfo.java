/*
 * Mutable bean for one group member with a selection flag a list can toggle.
 */
package com.quataren.exp.data;

/**
 * 群成员（GroupInfo.do 的 mb 数组元素：i 成员 uri，n 名字，t 类型），checked 为列表中的单选状态
 */
public class GroupMemberInfo {
	private String name;
	private String uri;
	private int type;
	/**
	 * Defaults to false; nothing here clears other members, so keeping a single choice is up to
	 * whoever sets the flag.
	 */
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String toString() {
		return "GroupMemberInfo [name=" + name + ", uri=" + uri + ", type=" + type + "]";
	}
}
