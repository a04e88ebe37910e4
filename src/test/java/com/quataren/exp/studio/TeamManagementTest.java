/*
 * Drives the owner's team-management screens through the real navigation. Setup signs in, sets the
 * owner's company, puts two accounts into the owner's studio, then taps from MainActivity to the
 * studio list, the first studio and its 团队管理 row, and keeps the member list screen in list. Each
 * test opens add, remove, sort or search from that screen and checks the member names shown when
 * the flow returns. tap, rows, collect and names share one way of reading screens: every adapter
 * row is built with getView and all TextView texts in it are gathered, so checks go by visible
 * text rather than by ids.
 */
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
import android.widget.GridView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.TeamManagerListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.SignedIn;
import backend.StudioApi;
import host.AppStart;

/** Studio job S20: from the workbench (我的加盟机构 → the organisation → 团队管理) the owner adds, removes, sorts and searches members. */
@RunWith(RobolectricTestRunner.class)
public class TeamManagementTest {

	/**
	 * The owner's company is set to this name, and the colleague test gives its new accounts the
	 * same company.
	 */
	private static final String FIRM = "正义律师事务所";
	private Activity list;

	@Before
	public void start() throws Exception {
		Backend.start();
		Data.User me = SignedIn.as("13800000041", "卫律师");
		me.company = FIRM;
		// The other tests expect these two members listed in this order, 蒋律师 then 沈律师.
		StudioApi.join(me.uri, AccountApi.addAccount("13800000042", "", "蒋律师"));
		StudioApi.join(me.uri, AccountApi.addAccount("13800000043", "", "沈律师"));
		Activity main = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.studio_fragment_my_studio_url_tv).performClick();
		Activity orgs = next(main);
		// Position 0 picks the first organisation row whatever it shows; a null label never
		// matches, since every collected text is a non-null string.
		Activity hub = tap(orgs, R.id.my_studio_list, null, 0);
		// -1 matches no position, so this row is found only by its 团队管理 label.
		list = tap(hub, R.id.manage_type, "团队管理", -1);
		assertTrue(list instanceof TeamManagerListActivity);
	}

	/** Taps the row of the list that shows the label (or the row at the given position) and opens what it starts. */
	private static Activity tap(Activity screen, int listId, String label, int at) throws Exception {
		AdapterView<?> view = screen.findViewById(listId);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<>();
			// The adapter builds each row with no view to recycle, and the same row view is then
			// passed to performItemClick.
			View row = view.getAdapter().getView(i, null, view);
			collect(row, texts);
			if (i == at || texts.contains(label)) {
				// The row position is passed as both the position and the id argument.
				view.performItemClick(row, i, i);
				return next(screen);
			}
		}
		// Reached when no row matches; for a position search the label in the message is null.
		throw new AssertionError(label + " not in " + screen.getClass().getSimpleName());
	}

	@After
	public void stop() {
		Backend.stop();
	}

	private static Activity next(Activity from) throws Exception {
		// Pending work is settled before the application's next started intent is read, so an
		// activity started after the click is not missed.
		AppStart.settle();
		return AppStart.launch(shadowOf(from.getApplication()).getNextStartedActivity());
	}

	private static List<String> rows(Activity screen) {
		AdapterView<?> view = screen.findViewById(R.id.team_listview);
		List<String> names = new ArrayList<>();
		// A list whose adapter is not yet set gives an empty result instead of failing.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			collect(view.getAdapter().getView(i, null, view), names);
		}
		return names;
	}

	/**
	 * Depth-first: a TextView's own text is added before the texts of its children, so a row
	 * contributes its labels in layout order.
	 */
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
		// Both buttons are pressed in this order before the list screen is expected back.
		add.findViewById(R.id.team_add_save).performClick();

		Activity back = next(add);
		assertTrue(back instanceof TeamManagerListActivity);
		// The row texts are the assertion message, so a failure shows what the list held.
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

	@Test
	public void aMemberMovedToTheTopStaysThereAfterSaving() throws Exception {
		assertEquals(Arrays.asList("蒋律师", "沈律师"), names(list));
		list.findViewById(R.id.team_rb_sort).performClick();
		Activity sort = next(list);
		AdapterView<?> members = sort.findViewById(R.id.teamSort_listview);
		((CheckBox) members.getAdapter().getView(1, null, members).findViewById(R.id.item_team_delete_chekbox)).setChecked(true);
		sort.findViewById(R.id.teamSort_top).performClick();
		sort.findViewById(R.id.title_right).performClick();

		assertEquals(Arrays.asList("沈律师", "蒋律师"), names(next(sort)));
	}

	@Test
	public void aMemberFoundBySearchIsRemoved() throws Exception {
		list.findViewById(R.id.team_list_tvSearch).performClick();
		Activity search = next(list);
		((EditText) search.findViewById(R.id.team_list_etSerch)).setText("沈");
		AdapterView<?> found = search.findViewById(R.id.team_listview);
		// The search results arrive later, so the test waits until exactly one member matches 沈.
		SignedIn.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).findViewById(R.id.teamSearch_remove).performClick();

		assertEquals(Arrays.asList("蒋律师"), names(next(search)));
	}

	/**
	 * Keeps only texts ending in 律师, dropping the other labels a row shows, so comparisons see
	 * member names in list order.
	 */
	private static List<String> names(Activity screen) {
		List<String> out = new ArrayList<>();
		for (String t : rows(screen)) {
			if (t.endsWith("律师")) {
				out.add(t);
			}
		}
		return out;
	}

	@Test
	public void moreShowsTheNextPageOfColleaguesOfTheFirm() throws Exception {
		// Six colleagues of the same firm, named 同事0律师 to 同事5律师, with phone numbers ending 50 to
		// 55.
		for (int i = 0; i < 6; i++) {
			AccountApi.addAccount("1380000005" + i, "", "同事" + i + "律师").company = FIRM;
		}
		list.findViewById(R.id.team_rb_add).performClick();
		Activity add = next(list);
		GridView candidates = add.findViewById(R.id.teamAdd_gridview);
		// The first page of candidates holds five; after 更多 the grid holds seven, and the owner
		// and the first and last colleague must be among them.
		SignedIn.await(() -> candidates.getAdapter() != null && candidates.getAdapter().getCount() == 5);
		add.findViewById(R.id.team_add_more).performClick();
		SignedIn.await(() -> candidates.getAdapter().getCount() == 7);

		List<String> names = new ArrayList<>();
		for (int i = 0; i < candidates.getAdapter().getCount(); i++) {
			collect(candidates.getAdapter().getView(i, null, candidates), names);
		}
		assertTrue(names.toString(), names.containsAll(Arrays.asList("卫律师", "同事0律师", "同事5律师")));
	}
}
