/*
 * Walks the studio screens as a signed-in user would, launching MainActivity through AppStart and
 * following each started intent to the next screen. The tests then check the backend profile or
 * the lists shown on screen. next() links the steps: it settles pending work, takes the
 * application's next started intent and launches it, so each tap that opens a screen is followed
 * by one next(). tapItem, rows and texts walk view trees to find list rows by their visible text
 * rather than by position. Backend state such as members, posts and likes is seeded through the
 * backend APIs before the UI is driven.
 */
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.common.utils.Util;
import com.quataren.exp.activity.AddAwardsActivity;
import com.quataren.exp.activity.LawyerActivity;
import com.quataren.exp.activity.MyAwardsActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.StudioManagerActivity;
import com.quataren.exp.activity.StudioTeamRankActivity;
import com.quataren.exp.activity.TeamManagerListActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.AccountApi;
import backend.Backend;
import backend.CircleApi;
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

	/**
	 * Settling first lets queued work start the screen. getNextStartedActivity removes the intent
	 * it returns, so a later call sees the next one.
	 */
	private static Activity next(Activity from) throws Exception {
		AppStart.settle();
		Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		return AppStart.launch(intent);
	}

	/**
	 * Each row comes from getView with no recycled view, and it matches when any TextView in it
	 * equals label exactly. An empty label matches the first row that holds an empty text view,
	 * which is how the first organisation is picked.
	 */
	private static Activity tapItem(Activity screen, int listId, String label) throws Exception {
		AdapterView<?> list = screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(label)) {
				// The row index is passed as both position and id.
				list.performItemClick(row, i, i);
				return next(screen);
			}
		}
		throw new AssertionError(label + " not in " + screen.getClass().getSimpleName());
	}

	/**
	 * A list with no adapter gives an empty result; otherwise the texts of all rows are flattened
	 * in row order.
	 */
	private static List<String> rows(Activity screen, int listId) {
		AdapterView<?> list = screen.findViewById(listId);
		List<String> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/**
	 * Depth-first search that returns the first WebView in v's subtree, or null.
	 */
	private static android.webkit.WebView webView(View v) {
		if (v instanceof android.webkit.WebView) {
			return (android.webkit.WebView) v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.webkit.WebView found = webView(((android.view.ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Pre-order walk: a view's own text comes before its children's, and any TextView subclass
	 * such as a Button counts.
	 */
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
		CircleApi.like(me, CircleApi.publish(colleague, "合同审查要点"));
		CircleApi.like(me, CircleApi.publish(colleague, "劳动仲裁时效"));
		Activity main = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.studio_fragment_my_studio_url_tv).performClick();
		Activity orgs = next(main);
		Activity hub = tapItem(orgs, R.id.my_studio_list, "");
		assertTrue(hub instanceof StudioManagerActivity);

		// The hub stays live, so it can be tapped again later; next() picks up each newly started
		// screen in turn.
		Activity team = tapItem(hub, R.id.manage_type, "团队管理");
		assertTrue(team instanceof TeamManagerListActivity);
		assertTrue(rows(team, R.id.team_listview).contains("吴律师"));

		Activity rank = tapItem(hub, R.id.manage_type, "团队排名");
		assertTrue(rank instanceof StudioTeamRankActivity);
		// Settling after the tap lets the ranking reload before its rows are read.
		rank.findViewById(R.id.team_rank_like_click_no).performClick();
		AppStart.settle();
		List<String> ranked = rows(rank, R.id.team_rank_listview);
		// The single row's four texts come out in view order; the empty string is a text view that
		// was left blank.
		assertEquals("[2, 吴律师, , 1]", ranked.toString()); // likes, name, grade, place
	}

	@Test
	public void organisationInfoIsEditedFromItsHub() throws Exception {
		StudioApi.join(me.uri, AccountApi.addAccount("13800000013", "", "蒋律师"));
		Activity main = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.studio_fragment_my_studio_url_tv).performClick();
		// The hub is rebuilt with its own controller from the launched intent, so that pause and
		// resume can be driven on it later.
		ActivityController<StudioManagerActivity> hub = Robolectric.buildActivity(StudioManagerActivity.class,
				tapItem(next(main), R.id.my_studio_list, "").getIntent()).setup();
		// Waiting until the name has loaded keeps the later name check from racing the first load.
		SignedIn.await(() -> ((TextView) hub.get().findViewById(R.id.company_studio_name_tv)).length() > 0);
		hub.get().findViewById(R.id.title_right).performClick();
		Activity edit = next(hub.get());
		((EditText) edit.findViewById(R.id.company_studio_name_et)).setText("周氏律师事务所");
		((EditText) edit.findViewById(R.id.company_studio_tel_et)).setText("010-12345678");
		((EditText) edit.findViewById(R.id.company_studio_address_et)).setText("北京市东城区1号");
		edit.findViewById(R.id.title_right).performClick();
		SignedIn.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming makes the hub load again, and the await then waits for the edited
		// name to appear.
		hub.pause().resume();
		SignedIn.await(() -> "周氏律师事务所".equals(((TextView) hub.get().findViewById(R.id.company_studio_name_tv)).getText().toString()));
		assertEquals("周氏律师事务所", ((TextView) hub.get().findViewById(R.id.company_studio_name_tv)).getText().toString());
		// contains is used because the tel view may show more than the bare number.
		assertTrue(((TextView) hub.get().findViewById(R.id.company_studio_tel)).getText().toString().contains("010-12345678"));
	}

	private Activity ownPage() throws Exception {
		// jump_position 2 opens the tab that holds my_client_fragment_info_rl, whose tap starts my
		// own page.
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
		// The confirmation is a DialogFragment, so its tvOK is found through the fragment's view
		// and clicked.
		for (android.app.Fragment f : page.getFragmentManager().getFragments()) {
			if (f instanceof DialogFragment) {
				f.getView().findViewById(R.id.tvOK).performClick();
			}
		}
		SignedIn.await(() -> page.findViewById(R.id.tvAsk).isSelected());
		assertTrue(page.findViewById(R.id.tvAsk).isSelected());
		// Switching consultation on stores "ft" as 1.
		assertEquals(1, StudioApi.profileOf(me.uid).optInt("ft"));
	}

	@Test
	public void checkedLanguagesAreSavedInOrderWithOtherAs99() throws Exception {
		Activity page = ownPage();
		page.findViewById(R.id.tvLanguage).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView choices = dialog.getListView();
		// The last choice is saved as 99, whatever its index. Tapping it first and index 1 second
		// still gives [2,99], so the saved order does not follow the order of the taps.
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

	@Test
	public void anAddedHonourIsSavedWithTheProfile() throws Exception {
		Activity page = ownPage();
		page.findViewById(R.id.tvWinning).performClick();
		AppStart.settle();
		// MyAwardsActivity gets its own controller so the intent from the add screen can later be
		// delivered through newIntent.
		ActivityController<MyAwardsActivity> awards = Robolectric.buildActivity(MyAwardsActivity.class,
				shadowOf(page.getApplication()).getNextStartedActivity()).setup();
		awards.get().getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		AddAwardsActivity add = (AddAwardsActivity) next(awards.get());
		((EditText) add.findViewById(R.id.et_awards_time)).setText("2019年5月");
		((EditText) add.findViewById(R.id.et_awards_title)).setText("年度优秀律师");
		((EditText) add.findViewById(R.id.et_awards_description)).setText("市律协评选");
		add.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		// The add screen finishes at once; the profile is written only after the awards screen
		// receives its intent.
		assertTrue(add.isFinishing());
		// The intent the add screen started goes to the awards screen as a new intent, and that
		// screen then saves "h".
		awards.newIntent(shadowOf(add.getApplication()).getNextStartedActivity());
		SignedIn.await(() -> StudioApi.profileOf(me.uid).has("h"));

		JSONArray h = StudioApi.profileOf(me.uid).getJSONArray("h");
		assertEquals(1, h.length());
		assertEquals("年度优秀律师", h.getJSONObject(0).getString("ht"));
		assertEquals(Util.date2TimeStamp("2019年5月", "yyyy年MM月"), h.getJSONObject(0).getString("t"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anHonourWithoutATitleIsRefused() throws Exception {
		// The screen is opened directly with flag 1, and no time alone is entered before tapping
		// save.
		AddAwardsActivity add = Robolectric.buildActivity(AddAwardsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddAwardsActivity.class).putExtra("flag", 1)).setup().get();
		((EditText) add.findViewById(R.id.et_awards_time)).setText("2019年5月");
		add.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void certificationIsRequestedWithTheLicencePhoto() throws Exception {
		Activity main = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.tv_right_icon).performClick();
		Activity info = next(main);
		info.findViewById(R.id.modify_info_cert).performClick();
		Activity cert = next(info);
		cert.findViewById(R.id.lv_certification_photo_layout2).performClick();
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lvItems);
		// Picking item 0 starts a picker for result, and its intent is needed to pair with the
		// result fed back below.
		shadowOf(choices).performItemClick(0);
		Intent pick = shadowOf(cert).getNextStartedActivityForResult().intent;
		java.io.File photo = new java.io.File(cert.getFilesDir(), "licence.png");
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(photo));
		// as a device's player answers for a picture: it is no media
		ShadowMediaPlayer.addException(DataSource.toDataSource(photo.getPath()), new java.io.IOException("not media"));
		// The result's upload_path points at the 8x8 PNG written just above.
		shadowOf(cert).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("upload_path", photo.getPath()));

		((EditText) cert.findViewById(R.id.modifyLowyerInf2_company_et)).setText("青石律师事务所");
		((EditText) cert.findViewById(R.id.modifyLowyerInf2_certificate_et)).setText("12345678901234");
		cert.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		SignedIn.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		org.json.JSONObject profile = StudioApi.profileOf(me.uid);
		// A successful request stores status 1, the licence number, and one photo in "lp".
		assertEquals(1, profile.getInt("sts"));
		assertEquals("12345678901234", profile.getString("ln"));
		assertEquals(1, profile.getJSONArray("lp").length());
	}

	@Test
	public void aLicenceNumberOfFifteenCharactersIsRefused() throws Exception {
		Activity cert = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), com.quataren.exp.activity.ExpAuthenticationActivity.class)
				.putExtra("expStatus", "0").putExtra("expName", "周律师").putStringArrayListExtra("photos", new ArrayList<String>()));
		((EditText) cert.findViewById(R.id.modifyLowyerInf2_certificate_et)).setText("123456789012345");
		cert.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		assertEquals("执业证号格式不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPublicationAddedFromMyIntroductionIsSaved() throws Exception {
		Activity page = ownPage();
		page.findViewById(R.id.tvOverview).performClick();
		Activity intro = next(page);
		intro.findViewById(R.id.intro_rl_publisher).performClick();
		Activity list = next(intro);
		list.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		// The edit screen is opened for result, so it is launched by hand and its result is later
		// fed back to the list.
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity edit = AppStart.launch(open);
		((EditText) edit.findViewById(R.id.posten_edite_description_et)).setText("论合同解除的法律后果");
		((TextView) edit.findViewById(R.id.posten_edite_time_et)).setText("2018年3月");
		((EditText) edit.findViewById(R.id.posten_edite_journal_et)).setText("法学研究");
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		assertTrue(edit.isFinishing());
		// The list gets the edit screen's result code and intent, and from that it writes "pp".
		shadowOf(list).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		SignedIn.await(() -> StudioApi.profileOf(me.uid).has("pp"));

		JSONArray pp = StudioApi.profileOf(me.uid).getJSONArray("pp");
		assertEquals(1, pp.length());
		assertEquals("法学研究", pp.getJSONObject(0).getString("j"));
		assertEquals(Util.date2TimeStamp("2018年3月", "yyyy年MM月"), pp.getJSONObject(0).getString("t"));
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingThePublicationDateOpensThePicker() throws Exception {
		Activity page = ownPage();
		page.findViewById(R.id.tvOverview).performClick();
		Activity intro = next(page);
		intro.findViewById(R.id.intro_rl_publisher).performClick();
		Activity list = next(intro);
		list.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		Activity edit = AppStart.launch(shadowOf(list).getNextStartedActivityForResult().intent);
		edit.findViewById(R.id.posten_edite_time_et).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aServicePriceIsSavedWhenTheFieldIsLeft() throws Exception {
		Activity page = ownPage();
		page.findViewById(R.id.iv_pic_consult).performClick();
		EditText price = page.findViewById(R.id.et_photoPrice);
		// Tapping the picture-consult icon puts focus on the price field.
		assertTrue(price.hasFocus());
		price.setText("50");
		// IME_ACTION_DONE stands for leaving the field, which triggers the save.
		price.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		SignedIn.await(() -> StudioApi.profileOf(me.uid).has("f"));

		JSONArray f = StudioApi.profileOf(me.uid).getJSONArray("f");
		assertEquals(1, f.length());
		assertEquals("图文咨询", f.getJSONObject(0).getString("fn"));
		// The price is stored as a number and compared as 50.0 within a tolerance.
		assertEquals(50.0, f.getJSONObject(0).getDouble("p"), 0.001);

		// A second tap switches the service off, and "f" stays present as an empty array.
		page.findViewById(R.id.iv_pic_consult).performClick();
		SignedIn.await(() -> StudioApi.profileOf(me.uid).optJSONArray("f").length() == 0);
		assertEquals(0, StudioApi.profileOf(me.uid).getJSONArray("f").length());
	}

	@Test
	public void myNewAvatarIsUploadedAndSavedWithTheProfile() throws Exception {
		Activity page = ownPage();
		page.findViewById(R.id.ivPhoto).performClick();
		// The popup is kept in the private field menuWindow and is not reachable through
		// findViewById, so it is read by reflection.
		java.lang.reflect.Field menu = LawyerActivity.class.getDeclaredField("menuWindow");
		menu.setAccessible(true);
		((android.widget.PopupWindow) menu.get(page)).getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		java.io.File photo = new java.io.File(page.getFilesDir(), "me.png");
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(photo));
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("upload_path", photo.getPath()));
		SignedIn.await(() -> !StudioApi.profileOf(me.uid).optString("p").isEmpty());

		String key = StudioApi.profileOf(me.uid).getString("p");
		// The stored key is 32 lowercase hex digits plus ".png", and the current user's avatar
		// path is updated to the same key.
		assertTrue(key, key.matches("[0-9a-f]{32}\\.png"));
		assertEquals(key, com.quataren.common.context.AppContext.getCurrentUser().getAvatarPath());
	}
}
