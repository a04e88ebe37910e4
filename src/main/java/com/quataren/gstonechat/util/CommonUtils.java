/*
 * Builds a display name for an unnamed group from its member list, leaving out the signed-in user
 * by comparing each member's mid with the current user's uri.
 */
package com.quataren.gstonechat.util;

import com.quataren.common.context.AppContext;
import com.quataren.gstonechat.data.MemberInfo;

import java.util.ArrayList;

public class CommonUtils {

	/**
	 * The name of a group that has none: the names of its members other than the current user,
	 * joined by spaces; a group of one is named after that member; no members give "".
	 */
	public static String formatGroupName(ArrayList<MemberInfo> memberList) {
		StringBuffer buffer = new StringBuffer();
		if (memberList.size() == 0) {
			return "";
		} else if (1 == memberList.size()) {
			return memberList.get(0).getName();
		} else {
			String currentUserUri = AppContext.getCurrentUser().getUri();
			for (int i = 0; i < memberList.size(); i++) {
				MemberInfo member = memberList.get(i);
				if (!member.getMid().equals(currentUserUri)) {
					// There is no leading space: members me, Li and Wang give 'Li Wang'.
					if (buffer.length() == 0) {
						buffer.append(member.getName());
					} else {
						buffer.append(" " + member.getName());
					}
				}
			}
			return buffer.toString();
		}
	}
}
