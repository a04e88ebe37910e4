package com.quataren.exp.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.LawyerActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.StudioManagerActivity;
import com.quataren.exp.activity.StudioTeamRankActivity;
import com.quataren.exp.activity.TeamManagerListActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.SignedIn;
import backend.StudioApi;
import host.AppStart;

/** Studio jobs run from the workbench as a user taps through: the organisation hub, team, ranking, own page switches. */
@RunWith(RobolectricTestRunner.class)
public class StudioJourneyTest {

	private Data.User me;

	@Before
	public void start() throws Exception {
		Backend.start();
		me = SignedIn.as("13800000011", "周律师");
	}

	@After
	public void stop() {
		Backend.stop();
	}

	private static Activity next(Activity from) throws Exception {
		AppStart.settle();
		Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		return AppStart.launch(intent);
	}

	private static Activity tapItem(Activity screen, int listId, String label) throws Exception {
		AdapterView<?> list = screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(label)) {
				list.performItemClick(row, i, i);
				return next(screen);
			}
		}
		throw new AssertionError(label + " not in " + screen.getClass().getSimpleName());
	}

	private static List<String> rows(Activity screen, int listId) {
		AdapterView<?> list = screen.findViewById(listId);
		List<String> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	@Test
	public void ownOrganisationOpensItsTeamAndRanking() throws Exception {
		Data.User colleague = AccountApi.addAccount("13800000012", "", "吴律师");
		StudioApi.join(me.uri, colleague);
		StudioApi.count(colleague.uid, 1);
		Activity main = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.studio_fragment_my_studio_url_tv).performClick();
		Activity orgs = next(main);
		Activity hub = tapItem(orgs, R.id.my_studio_list, "");
		assertTrue(hub instanceof StudioManagerActivity);

		Activity team = tapItem(hub, R.id.manage_type, "团队管理");
		assertTrue(team instanceof TeamManagerListActivity);
		assertTrue(rows(team, R.id.team_listview).contains("吴律师"));

		Activity rank = tapItem(hub, R.id.manage_type, "团队排名");
		assertTrue(rank instanceof StudioTeamRankActivity);
		rank.findViewById(R.id.team_rank_like_click_no).performClick();
		AppStart.settle();
		List<String> ranked = rows(rank, R.id.team_rank_listview);
		assertTrue(ranked.toString(), ranked.contains("吴律师"));
	}

	private Activity ownPage() throws Exception {
		Activity main = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("jump_position", 2));
		main.findViewById(R.id.my_client_fragment_info_rl).performClick();
		return next(main);
	}

	@Test
	public void freeConsultationIsSwitchedOnFromMyPage() throws Exception {
		Activity page = ownPage();
		assertTrue(page instanceof LawyerActivity);
		page.findViewById(R.id.tvAsk).performClick();
		AppStart.settle();
		for (android.app.Fragment f : page.getFragmentManager().getFragments()) {
			if (f instanceof DialogFragment) {
				f.getView().findViewById(R.id.tvOK).performClick();
			}
		}
		SignedIn.await(() -> page.findViewById(R.id.tvAsk).isSelected());
		assertTrue(page.findViewById(R.id.tvAsk).isSelected());
		assertEquals(1, StudioApi.profileOf(me.uid).optInt("ft"));
	}

	@Test
	public void checkedLanguagesAreSavedInOrderWithOtherAs99() throws Exception {
		Activity page = ownPage();
		page.findViewById(R.id.tvLanguage).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView choices = dialog.getListView();
		int last = choices.getAdapter().getCount() - 1;
		shadowOf(choices).performItemClick(last);
		shadowOf(choices).performItemClick(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SignedIn.await(() -> StudioApi.profileOf(me.uid).has("ll"));
		JSONArray ll = StudioApi.profileOf(me.uid).getJSONArray("ll");
		assertEquals("[2,99]", ll.toString());
		SignedIn.await(() -> page.findViewById(R.id.tvLanguage).isSelected());
		assertTrue(page.findViewById(R.id.tvLanguage).isSelected());
	}
}
