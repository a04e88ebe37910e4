package com.quataren.exp.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.TeamManagerListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.SignedIn;
import backend.StudioApi;
import host.AppStart;

/** Studio job S20: the owner adds and removes members of the organisation's team. */
@RunWith(RobolectricTestRunner.class)
public class TeamManagementTest {

	private Activity list;

	@Before
	public void start() throws Exception {
		Backend.start();
		Data.User me = SignedIn.as("13800000041", "卫律师");
		StudioApi.join(me.uri, AccountApi.addAccount("13800000042", "", "蒋律师"));
		StudioApi.join(me.uri, AccountApi.addAccount("13800000043", "", "沈律师"));
		list = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), TeamManagerListActivity.class)
				.putExtra("di", String.valueOf(me.uid)).putExtra("p", "").putExtra("n", "卫氏律师事务所"));
	}

	@After
	public void stop() {
		Backend.stop();
	}

	private static Activity next(Activity from) throws Exception {
		AppStart.settle();
		return AppStart.launch(shadowOf(from.getApplication()).getNextStartedActivity());
	}

	private static List<String> rows(Activity screen) {
		AdapterView<?> view = screen.findViewById(R.id.team_listview);
		List<String> names = new ArrayList<>();
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			collect(view.getAdapter().getView(i, null, view), names);
		}
		return names;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	@Test
	public void aMemberAddedByPhoneJoinsTheTeam() throws Exception {
		list.findViewById(R.id.team_rb_add).performClick();
		Activity add = next(list);
		((EditText) add.findViewById(R.id.team_add_etCredit)).setText("韩律师");
		((EditText) add.findViewById(R.id.team_add_etPn)).setText("13800000044");
		add.findViewById(R.id.team_add_btAdd).performClick();
		add.findViewById(R.id.team_add_save).performClick();

		Activity back = next(add);
		assertTrue(back instanceof TeamManagerListActivity);
		assertTrue(rows(back).toString(), rows(back).contains("韩律师"));
	}

	@Test
	public void aWrongPhoneNumberIsRefused() throws Exception {
		list.findViewById(R.id.team_rb_add).performClick();
		Activity add = next(list);
		((EditText) add.findViewById(R.id.team_add_etPn)).setText("12345");
		add.findViewById(R.id.team_add_btAdd).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCheckedMemberIsRemoved() throws Exception {
		assertTrue(rows(list).contains("蒋律师"));
		list.findViewById(R.id.team_rb_sub).performClick();
		Activity delete = next(list);
		AdapterView<?> members = delete.findViewById(R.id.team_listview);
		((CheckBox) members.getAdapter().getView(0, null, members).findViewById(R.id.item_team_delete_chekbox)).setChecked(true);
		delete.findViewById(R.id.title_right).performClick();

		Activity back = next(delete);
		assertFalse(rows(back).contains("蒋律师"));
		assertTrue(rows(back).contains("沈律师"));
	}
}
