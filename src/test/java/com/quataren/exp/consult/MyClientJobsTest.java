/*
 * Tests the 客户 tab of the main screen: its grid of client cells, the group screen reached from the
 * grid's title, named client groups listed below it, and the 值班 cell's customer-service chat.
 * setUp adds a client account, signs in an expert, and builds MainActivity through a controller
 * from the intent WelcomeActivity starts, so a test can pause and resume it. At the start the grid
 * holds two cells, 值班 at 0 and the add cell at 1; adding a client puts them at 1 and moves the add
 * cell to 2. Screens opened for a result are built by hand, and their results are passed back with
 * receiveResult.
 */
package com.quataren.exp.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.quataren.exp.R;
import com.quataren.exp.activity.AddressBookSelectActivity;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.ChildGroupMembersActivity;
import com.quataren.exp.activity.LawyerActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.AccountApi;
import backend.Backend;
import backend.ChatApi;
import backend.Data;
import backend.SignedIn;
import host.AppStart;

/** Q3 my clients on the 客户 tab and in the group screen, Q4 the on-duty customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class MyClientJobsTest {

	private Data.User me;
	private Data.User client;
	/**
	 * Kept so a test can pause and resume the main screen to make the tab reload.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * The grid of client cells on the 客户 tab, assigned by the wait in setUp once it appears.
	 */
	private ViewGroup grid;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// The client account must exist before the picker result names its uri.
		client = AccountApi.addAccount("13800000093", "pwd", "孙先生");
		me = SignedIn.as("13800000092", "郑律师");
		// the start: WelcomeActivity opens the main screen (kept as a controller to pause and resume it)
		Activity welcome = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		// Only the start is checked; the main screen is then built from this intent rather than
		// followed.
		Intent toMain = shadowOf(welcome.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		main = controller.get();
		main.findViewById(R.id.main_tab_client).performClick();
		SignedIn.await(() -> (grid = (ViewGroup) main.findViewById(R.id.my_client_fragment_default_group_rl)) != null
				&& grid.getChildCount() == 2);
		// 值班 always occupies cell 0 in these tests.
		assertEquals("值班", name(0));
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	private String name(int cell) {
		// A cell's label is read from its tv_chat_more_name view.
		return ((TextView) grid.getChildAt(cell).findViewById(R.id.tv_chat_more_name)).getText().toString();
	}

	private void tap(int cell) {
		// The avatar is the part of a cell that takes the tap.
		grid.getChildAt(cell).findViewById(R.id.civ_chat_more_avator).performClick();
	}

	/** The add cell, the picker (request 4), the client picked; the grid reloads with them. */
	private void addClient() throws Exception {
		// Cell 1 is the add cell while only 值班 precedes it.
		tap(1);
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AddressBookSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
		// The picker is opened with show_type 2.
		assertEquals(2, picker.intent.getIntExtra("show_type", 0));
		// The result lists picked clients by uri under selectLinkman; here only the one client.
		Intent picked = new Intent().putStringArrayListExtra("selectLinkman", new ArrayList<>(Arrays.asList(client.uri)));
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, picked);
		// The grid reloads after the result, growing from 2 cells to 3.
		SignedIn.await(() -> grid.getChildCount() == 3);
		assertEquals("孙先生", name(1));
	}

	@Test
	public void aPickedClientJoinsTheGridAndATapOpensTheirPage() throws Exception {
		addClient();
		// After adding, cell 1 is the client, so the same tap now opens their LawyerActivity page,
		// keyed by uid.
		tap(1);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(LawyerActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(client.uid, page.getIntExtra("id", 0));
	}

	@Test
	public void aClientRemovedInTheGroupScreenLeavesTheTabGrid() throws Exception {
		addClient();
		main.findViewById(R.id.my_client_fragment_default_group_title_rl).performClick();
		ShadowActivity.IntentForResult group = shadowOf(main).getNextStartedActivityForResult();
		// The group screen is started for a result with request code 107.
		assertEquals(107, group.requestCode);
		ChildGroupMembersActivity screen = Robolectric.buildActivity(ChildGroupMembersActivity.class, group.intent)
				.setup().get();
		GridView members = (GridView) screen.findViewById(R.id.child_group_member_gv);
		// The group screen's member grid counts 3 items before the removal.
		SignedIn.await(() -> members.getAdapter().getCount() == 3);

		// Cell 2's avatar is tapped before cell 0's delete checkbox, and the checkbox click brings
		// up the confirmation dialog.
		members.getAdapter().getView(2, null, members).findViewById(R.id.civ_chat_more_avator).performClick();
		members.getAdapter().getView(0, null, members).findViewById(R.id.cb_chat_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("被移除的客户仍在您的通讯录中", ((TextView) confirm.findViewById(R.id.tv_tip)).getText().toString());
		confirm.findViewById(R.id.btn_tip_ok).performClick();
		// After confirming, the member grid counts 1.
		SignedIn.await(() -> members.getAdapter().getCount() == 1);

		// Pausing and resuming the main screen makes the tab reload, so the removed client drops
		// out and the grid is back to 值班 and the add cell.
		controller.pause().resume();
		SignedIn.await(() -> grid.getChildCount() == 2);
		assertEquals(2, grid.getChildCount());
	}

	/** The group dialog's name box (create or rename) and confirm. */
	private void nameGroup(String name) {
		// Acts on whichever dialog opened last, so it must follow the click that shows the group
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_add_or_update_et)).setText(name);
		dialog.findViewById(R.id.dialog_add_or_update_confirm_tv).performClick();
	}

	/** A long press on the group's row, then 编辑分组 or 删除分组. */
	private void groupOption(View row, int option) {
		row.performLongClick();
		// Acts on the dialog the long press opens; the tests use its left option to edit and its
		// right option to delete.
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
	}

	/** A group needs a name; a new one is listed below the grid, opens its screen, is renamed and deleted. */
	@Test
	public void aGroupNeedsANameAndIsListedRenamedAndDeleted() throws Exception {
		main.findViewById(R.id.my_client_fragment_add_group_tv).performClick();
		// A name of only spaces is refused with a toast and the dialog stays showing.
		nameGroup("  ");
		assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		nameGroup("企业法务客户");
		ViewGroup groups = (ViewGroup) main.findViewById(R.id.my_client_fragment_child_group_ll);
		SignedIn.await(() -> groups.getChildCount() == 1);
		assertEquals(1, groups.getChildCount());
		View row = groups.getChildAt(0);
		assertEquals("企业法务客户", ((TextView) row.findViewById(R.id.item_child_group_name_tv)).getText().toString());
		// Tapping the row opens the group's member screen for a result, passing the group's name.
		row.performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChildGroupMembersActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals("企业法务客户", open.intent.getStringExtra("group_name"));

		// Editing brings back the name dialog and renames the row in place, so the count stays 1.
		groupOption(row, R.id.dialog_child_group_long_click_left_tv);
		nameGroup("法务客户");
		SignedIn.await(() -> groups.getChildCount() == 1 && "法务客户".equals(
				((TextView) groups.getChildAt(0).findViewById(R.id.item_child_group_name_tv)).getText().toString()));
		assertEquals("法务客户", ((TextView) groups.getChildAt(0).findViewById(R.id.item_child_group_name_tv)).getText().toString());

		// The delete option's confirmation reuses the confirm id of the name dialog.
		groupOption(groups.getChildAt(0), R.id.dialog_child_group_long_click_right_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_or_update_confirm_tv).performClick();
		SignedIn.await(() -> groups.getChildCount() == 0);
		assertEquals(0, groups.getChildCount());
	}

	@Test
	public void theOnDutyCellOpensACustomerServiceChat() throws Exception {
		// Cell 0 is 值班; the chat is started once the group exists, so the started intent is
		// polled.
		tap(0);
		Intent[] chat = new Intent[1];
		SignedIn.await(() -> (chat[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
		String gi = chat[0].getStringExtra("groupId");
		// The customer-service group's only member is me.
		assertEquals(Arrays.asList(me.uri), ChatApi.members(gi));
		// The static chat group list's first entry has group type 4 after this tap.
		assertEquals(4, MainActivity.CHAT_GROUP_LIST.get(0).getGroupType());
	}
}
