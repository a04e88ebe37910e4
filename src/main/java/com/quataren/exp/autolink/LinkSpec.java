/*
 * Holds one link's url and its start and end positions.
 */
package com.quataren.exp.autolink;

class LinkSpec {
	String url;
	int start;
	int end;

	@Override
	public String toString() {
		return "LinkSpec [url=" + url + ", start=" + start + ", end=" + end
				+ "]";
	}

}
