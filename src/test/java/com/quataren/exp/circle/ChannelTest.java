/*
 * Tests the circle's channel tags: choosing channels in SpecialtyChannelActivity, and the fixed
 * duty tag that opens a group chat. start resets GreenStoneCircleFragment's static channel list
 * and feed tag, signs in, adds a colleague, puts tool 7 on the workbench and launches MainActivity
 * through AppStart. openPicker stores the picker's request intent in pickerRequest. The test then
 * hands the picker's result back to the circle screen with receiveResult, because Robolectric does
 * not deliver results between activities by itself.
 */
package com.quataren.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.quataren.common.data.SpecialtyChannelData;
import com.quataren.exp.R;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.GreenStoneCircleActivity;
import com.quataren.exp.activity.GreenStoneCircleFragment;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.SpecialtyChannelActivity;
import com.quataren.exp.data.QueryTools;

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
import backend.ChatApi;
import backend.CircleApi;
import backend.Data;
import backend.DocsApi;
import backend.SignedIn;
import host.AppStart;

/** C10 choose circle channels (更多频道), C14 the duty officer's chat from its channel tag. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	private Data.User me;
	private Data.User colleague;
	private MainActivity main;
	private Intent pickerRequest;

	@Before
	public void start() throws Exception {
		Backend.start();
		// These fields are static, so without this reset one test's chosen channels would carry
		// over into the next.
		GreenStoneCircleFragment.SPECIALTY_LIST = new ArrayList<SpecialtyChannelData>();
		GreenStoneCircleFragment.FEED_TAG = 0;
		me = SignedIn.as("13800000001", "张律师");
		colleague = AccountApi.addAccount("13800000002", "x", "李律师");
		// The first test asserts that the first workbench tool has id "7" and taps it to open the
		// circle.
		DocsApi.chooseTools(me, 7); // 工作圈 on the workbench
		main = (MainActivity) AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	@After
	public void stop() {
		Backend.stop();
	}

	/** The channel tags of a circle list, as the grid shows them. */
	private static List<String> tags(View list) {
		GridView grid = list.findViewById(R.id.custom_head_list_head_tag_gv);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// One name per adapter position, in grid order, so the asserts compare ordered lists.
			names.add(Circle.text(grid.getAdapter().getView(i, null, grid), R.id.item_feed_tag_name_tv));
		}
		return names;
	}

	/** The channel picker from the shown list's 更多频道. */
	private SpecialtyChannelActivity openPicker(FragmentActivity circle) throws Exception {
		View list = Circle.shown(circle).getView();
		list.findViewById(R.id.custom_head_list_head_more_tag_tv).performClick();
		// Stored so the picker's result can later be delivered against the same request.
		pickerRequest = shadowOf(circle).getNextStartedActivityForResult().intent;
		SpecialtyChannelActivity picker = (SpecialtyChannelActivity) AppStart.launch(pickerRequest);
		GridView channels = picker.findViewById(R.id.gv_channels);
		// More than one channel means the channel list has loaded.
		SignedIn.await(() -> channels.getAdapter().getCount() > 1);
		return picker;
	}

	private static void tap(SpecialtyChannelActivity picker, String... names) {
		GridView grid = picker.findViewById(R.id.gv_channels);
		for (String name : names) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Matches on the item's specialty and clicks every item that matches; a name with
				// no match is ignored, and the item id passed is the position.
				if (name.equals(((SpecialtyChannelData) grid.getAdapter().getItem(i)).getSpecialty())) {
					grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				}
			}
		}
	}

	private static void done(Activity picker) {
		// The confirm button is in the action bar's custom view, not in the activity layout.
		picker.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
	}

	@Test
	public void chosenChannelsBecomeTheTagsAndTheFirstIsShown() throws Exception {
		// Sets t to 2 in the first feed's stored body; after the channels are chosen only this
		// feed stays in the list.
		CircleApi.body(CircleApi.publish(colleague, "合同审查")).put("t", 2);
		CircleApi.publish(colleague, "离婚诉讼");
		GridView tools = main.findViewById(R.id.studio_my_tools_grid);
		assertEquals("7", ((QueryTools) tools.getAdapter().getItem(0)).getId());
		tools.performItemClick(tools.getAdapter().getView(0, null, tools), 0, 0);
		GreenStoneCircleActivity circle = (GreenStoneCircleActivity) AppStart.launch(shadowOf(main).getNextStartedActivity());
		View list = Circle.shown(circle).getView();
		// Both feeds are shown before any channel is chosen, under the default tags.
		SignedIn.await(() -> Circle.rows(list).size() == 2);
		assertEquals(Arrays.asList("全部", "公司/合伙/企业", "PE/VC/资本市场", "证券/期货/信托", "值班"), tags(list));

		SpecialtyChannelActivity picker = openPicker(circle);
		tap(picker, "合同纠纷", "劳动争议");
		done(picker);
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the circle screen, as the platform would
		// on return.
		shadowOf(circle).receiveResult(pickerRequest,
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		SignedIn.await(() -> Circle.contents(list).equals(Arrays.asList("合同审查")));
		// The chosen channels replace the default tags, in the order tapped, and the duty tag
		// stays last.
		assertEquals(Arrays.asList("合同纠纷", "劳动争议", "值班"), tags(list));
	}

	@Test
	public void thePickerWantsOneChannelAndAtMostFourAndTheCircleTabShowsThem() throws Exception {
		Circle.tab(main, list -> true);
		SpecialtyChannelActivity picker = openPicker(main);
		// Confirming with no channel chosen is refused with a toast, and the same picker is used
		// again below.
		done(picker);
		assertEquals("请选择一个频道", ShadowToast.getTextOfLatestToast());
		// The fifth tap goes over the limit and shows a toast, so only the first four stay
		// selected.
		tap(picker, "婚姻家庭", "合同纠纷", "劳动争议", "公司法务", "刑事辩护");
		assertEquals("最多选中4个频道", ShadowToast.getTextOfLatestToast());
		done(picker);
		shadowOf(main).receiveResult(pickerRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The four accepted channels are followed by the duty tag.
		assertEquals(Arrays.asList("婚姻家庭", "合同纠纷", "劳动争议", "公司法务", "值班"), tags(Circle.shown(main).getView()));
	}

	@Test
	public void theDutyTagOpensTheDutyOfficersChat() throws Exception {
		Circle.tab(main, list -> true);
		GridView grid = Circle.shown(main).getView().findViewById(R.id.custom_head_list_head_tag_gv);
		ListAdapter tags = grid.getAdapter();
		// The duty tag is the grid's last entry.
		View duty = tags.getView(tags.getCount() - 1, null, grid);
		duty.findViewById(R.id.item_feed_tag_parent_ll).performClick();
		SignedIn.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// chatType 2 with the tag's name as the title; the group's only member is the signed-in
		// user.
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals("值班", chat.getStringExtra("title"));
		assertEquals(Arrays.asList(me.uri), ChatApi.members(chat.getStringExtra("groupId")));
	}
}
