/*
 * A holder for a chat user; only header has a setter, so the index letter can be assigned after
 * the object is built.
 */
package com.quataren.gstonechat.data;

/**
 * A chat user: user name, nickname and the index letter it is listed under.
 */
public class User {
	private String username;
	private String nick;
	private String header;

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
