/*
 * Signs in a user with uri e7 through AppContext and checks CommonUtils.formatGroupName. Member
 * names are joined by single spaces in list order, and the member whose mid equals the signed-in
 * uri is left out. A group holding only that member falls back to that member's own name, and an
 * empty list gives an empty string.
 */
package com.quataren.gstonechat.util;

import static org.junit.Assert.assertEquals;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.gstonechat.data.MemberInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	private static MemberInfo member(String uri, String name) {
		MemberInfo m = new MemberInfo();
		m.setMid(uri);
		m.setName(name);
		return m;
	}

	@Test
	public void unnamedGroupIsNamedAfterTheOtherMembers() {
		AppUser me = new AppUser();
		me.setUid(7);
		me.setToken("t");
		me.setUri("e7");
		// formatGroupName depends on who is signed in, so the signin has to come before the calls.
		AppContext.signin(RuntimeEnvironment.getApplication(), me);
		ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
		members.add(member("u1", "张三"));
		members.add(member("e7", "我"));
		members.add(member("u2", "李四"));
		assertEquals("张三 李四", CommonUtils.formatGroupName(members));

		ArrayList<MemberInfo> alone = new ArrayList<MemberInfo>();
		alone.add(member("e7", "我"));
		assertEquals("我", CommonUtils.formatGroupName(alone));
		assertEquals("", CommonUtils.formatGroupName(new ArrayList<MemberInfo>()));
	}
}
