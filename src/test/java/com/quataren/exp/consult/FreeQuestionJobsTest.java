/*
 * Drives the expert app through the free-question jobs end to end. Each test seeds questions
 * through ConsultApi, opens the 抢答 list from the welcome screen, and taps rows or buttons. It then
 * checks both the screens started, read from Robolectric's started-activity queues, and the
 * backend's record of chat members and messages. The list adapter holds two extra rows, the header
 * first, so question i sits at adapter position i + 1 and n questions count n + 2. setUp starts a
 * backend and signs in an expert for each test, tearDown stops it, and the private lock helper
 * plays another expert taking a question over HTTP.
 */
package com.quataren.exp.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.GStoneAuthProvider;
import com.quataren.exp.R;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.ConsultationAndSessionActivity;
import com.quataren.exp.activity.ConsultationFromClientActivity;
import com.quataren.exp.activity.LockActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.ViesQuestionActivity;
import com.quataren.exp.activity.WelcomeActivity;
import com.quataren.exp.data.NewQuestion;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import backend.AccountApi;
import backend.Backend;
import backend.ChatApi;
import backend.ConsultApi;
import backend.Data;
import backend.SignedIn;
import host.AppStart;

/** Q1 browse free questions, Q2 grab one and chat with the asker, A17 the answering agreement. */
@RunWith(RobolectricTestRunner.class)
public class FreeQuestionJobsTest {

	/**
	 * The signed-in expert; its uri is what the tests look for in chat member lists.
	 */
	private Data.User me;
	/**
	 * Set by openQuestions and used by the row helpers and the started-activity lookups.
	 */
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Each test starts its own backend, so questions are asked into one that tearDown stops
		// again.
		Backend.start();
		me = SignedIn.as("13800000090", "周律师");
		// Overrides the auth status on AppContext's current user after sign-in, before any
		// activity is launched.
		AppContext.getCurrentUser().setAuthStatus(2);
		// CHAT_GROUP_LIST is static and outlives a single test; clearing it keeps chat groups
		// recorded in an earlier test out of this one.
		MainActivity.CHAT_GROUP_LIST.clear();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** WelcomeActivity, the main screen it opens, 抢答 tab, until the list shows n questions. */
	private void openQuestions(int n) throws Exception {
		// follow returns the activity WelcomeActivity starts, which the cast requires to be
		// MainActivity.
		main = (MainActivity) AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)));
		main.findViewById(R.id.main_tab_question).performClick();
		// The lambda assigns list as a side effect so the other helpers can use it; the count is n
		// questions plus the two extra rows, e.g. two questions give 4.
		SignedIn.await(() -> (list = (ListView) main.findViewById(R.id.questions_xlist_view)) != null
				&& list.getAdapter().getCount() == n + 2);
		assertEquals(n + 2, list.getAdapter().getCount());
	}

	/** The row of question i as the list draws it (header first). */
	private View row(int i) {
		// Builds a fresh row view rather than reading a laid-out child, so it reflects the
		// adapter's data at the moment of the call; position i + 1 skips the header.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private Intent next() throws Exception {
		// A one-element array, because a lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		// Each call consumes one intent from the application's queue of started activities, so
		// repeated calls see successive starts.
		SignedIn.await(() -> (next[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void questionsAreListedNewestFirstAndARowOpensItsDetail() throws Exception {
		// Asked oldest first: 刘女士 with no bounty, then 陈先生 with a bounty of 50.
		ConsultApi.ask("刘女士", "劳动合同到期不续签有补偿吗？", 0);
		ConsultApi.ask("陈先生", "房屋买卖定金能退吗？", 50);
		openQuestions(2);

		// Newest first, so row 0 is 陈先生's later question and its bounty 50 is shown as 50.0元.
		View first = row(0);
		assertEquals("陈先生", ((TextView) first.findViewById(R.id.vies_question_name_tv)).getText().toString());
		assertEquals("50.0元", ((TextView) first.findViewById(R.id.qustion_money_sum)).getText().toString());
		assertEquals("抢答", ((TextView) first.findViewById(R.id.vies_question_item_btn)).getText().toString());
		// The question with bounty 0 hides the money field.
		assertEquals(View.GONE, row(1).findViewById(R.id.qustion_money_sum).getVisibility());

		// Adapter position 2 is question index 1, i.e. row(1), 刘女士's older question; the detail
		// intent carries it as a serialized NewQuestion.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(ViesQuestionActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("劳动合同到期不续签有补偿吗？", ((NewQuestion) detail.getSerializableExtra("question")).getContent());
	}

	@Test
	public void aGrabbedQuestionOpensAChatWithTheAskerThatCarriesMessages() throws Exception {
		// ask returns the question id, which the chat then uses as its group id.
		long qi = ConsultApi.ask("刘女士", "劳动合同到期不续签有补偿吗？", 0);
		openQuestions(1);
		// The row's own 抢答 button grabs without opening the detail screen first.
		row(0).findViewById(R.id.vies_question_item_btn).performClick();

		// next() polls, since the chat is only started once the grab has been answered.
		Intent chat = next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(qi), chat.getStringExtra("groupId"));
		// A newly built row view shows 已抢答 after the grab, and the chat group holds two members,
		// one of them me.
		assertEquals("已抢答", ((TextView) row(0).findViewById(R.id.vies_question_item_btn)).getText().toString());
		List<String> members = ChatApi.members(String.valueOf(qi));
		assertEquals(2, members.size());
		assertTrue(members.contains(me.uri));

		// The chat screen is launched from the intent the app built, then a message is typed and
		// sent through it.
		Activity screen = AppStart.launch(chat);
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText("您好，我是周律师");
		screen.findViewById(R.id.btn_send).performClick();
		SignedIn.await(() -> !ChatApi.messages(String.valueOf(qi)).isEmpty());
		JSONObject sent = ChatApi.messages(String.valueOf(qi)).get(0);
		assertEquals("您好，我是周律师", sent.getJSONObject("msg").getString("msg"));
		// Sending must leave the chat screen open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aQuestionTakenByAnotherExpertIsMarkedTakenWhenGrabbedFromItsDetail() throws Exception {
		long qi = ConsultApi.ask("刘女士", "劳动合同到期不续签有补偿吗？", 0);
		openQuestions(1);
		list.performItemClick(null, 1, 1);
		// The list starts the detail for a result, so the main activity's own queue is read here.
		Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity screen = Robolectric.buildActivity(ViesQuestionActivity.class, detail).setup().get();

		// A second expert, given a token by hand because lock signs its request with expert.token.
		Data.User other = AccountApi.addAccount("13800000091", "pwd", "吴律师");
		other.token = "tok91";
		// The other expert takes the question before this expert presses the detail screen's grab
		// button, so this grab loses.
		lock(other, qi);
		screen.findViewById(R.id.vies_question_btn).performClick();
		SignedIn.await(screen::isFinishing);

		assertEquals("问题已被抢答，下次早点来哦！", ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(screen).getResultIntent();
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, result);
		assertEquals("已抢答", ((TextView) row(0).findViewById(R.id.vies_question_item_btn)).getText().toString());
		assertFalse(ChatApi.members(String.valueOf(qi)).contains(me.uri));
	}

	@Test
	public void aBountyQuestionOpensTheChatOnlyAfterTheAgreementIsAccepted() throws Exception {
		// A bounty of 50 makes the row button start LockActivity, the answering agreement, instead
		// of the chat.
		long qi = ConsultApi.ask("陈先生", "房屋买卖定金能退吗？", 50);
		openQuestions(1);
		row(0).findViewById(R.id.vies_question_item_btn).performClick();

		Intent lockIntent = next();
		assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());
		Activity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
		// Submitting with the agreement box unchecked must leave the screen open; settle runs
		// pending work first so a late finish would be caught.
		lock.findViewById(R.id.lock_submit).performClick();
		AppStart.settle();
		assertFalse(lock.isFinishing());

		((CheckBox) lock.findViewById(R.id.ck_agree_status)).setChecked(true);
		lock.findViewById(R.id.lock_submit).performClick();
		SignedIn.await(lock::isFinishing);
		Intent chat = shadowOf(lock).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(qi), chat.getStringExtra("groupId"));
		// The chat's title is the asker's name.
		assertEquals("陈先生", chat.getStringExtra("title"));
	}

	@Test
	public void onceAgreedADetailGrabOfABountyQuestionGoesStraightToTheChat() throws Exception {
		ConsultApi.ask("陈先生", "房屋买卖定金能退吗？", 50);
		// Newest first, so the second question (林女士) is row 0 and the first is row 1.
		long second = ConsultApi.ask("林女士", "借条没写还款日期怎么办？", 80);
		openQuestions(2);
		// Grabbing row 1 goes through the agreement once; ticking the box and submitting accepts
		// it.
		row(1).findViewById(R.id.vies_question_item_btn).performClick();
		Activity lock = Robolectric.buildActivity(LockActivity.class, next()).setup().get();
		((CheckBox) lock.findViewById(R.id.ck_agree_status)).setChecked(true);
		lock.findViewById(R.id.lock_submit).performClick();
		SignedIn.await(lock::isFinishing);
		// Drains the application's started-activity queue, including the chat the agreement
		// opened, so the lookup below sees only the detail screen.
		while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
			// the chat the agreement opened
		}

		// Position 1 is row 0, the second question; after agreeing once, its detail grab goes to
		// the chat with no LockActivity, which the final null check confirms.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(main.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(ViesQuestionActivity.class, detail).setup().get();
		screen.findViewById(R.id.vies_question_btn).performClick();
		SignedIn.await(screen::isFinishing);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(second), chat.getStringExtra("groupId"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void questionsITookAreCountedInConsultationsAndOpenTheirChat() throws Exception {
		long paid = ConsultApi.ask("陈先生", "房屋买卖定金能退吗？", 50);
		ConsultApi.ask("刘女士", "劳动合同到期不续签有补偿吗？", 0);
		lock(me, paid);
		Activity screen = Robolectric.buildActivity(ConsultationAndSessionActivity.class).setup().get();
		TextView major = (TextView) screen.findViewById(R.id.history_question_major_tv);
		// history_question_major_tv is filled in after loading; it must read 1 for the one
		// question taken.
		SignedIn.await(() -> "1".contentEquals(major.getText()));
		assertEquals("1", major.getText().toString());

		ListView taken = (ListView) screen.findViewById(R.id.questions_xlist_view);
		// Position 1 is the first taken question after the header, and it opens that question's
		// chat.
		taken.performItemClick(null, 1, 1);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(paid), chat.getStringExtra("groupId"));
	}

	/** Q9 (no entry in the code: started directly): clients' questions, free and bounty pages. */
	@Test
	public void clientQuestionsAreSplitIntoAFreeAndABountyPage() throws Exception {
		ConsultApi.ask("刘女士", "劳动合同到期不续签有补偿吗？", 0);
		ConsultApi.ask("陈先生", "房屋买卖定金能退吗？", 50);
		// Built directly; its first fragment lists free questions and its second bounty ones.
		ConsultationFromClientActivity screen = Robolectric.buildActivity(ConsultationFromClientActivity.class).setup().get();
		List<android.support.v4.app.Fragment> pages = screen.getSupportFragmentManager().getFragments();
		ListView free = (ListView) pages.get(0).getView().findViewById(R.id.questions_xlist_view);
		ListView paid = (ListView) pages.get(1).getView().findViewById(R.id.questions_xlist_view);
		// Each page holds one question, so its adapter counts 1 + 2 = 3 and the question sits at
		// position 1.
		SignedIn.await(() -> free.getAdapter().getCount() == 3 && paid.getAdapter().getCount() == 3);
		assertEquals("刘女士", ((TextView) free.getAdapter().getView(1, null, free).findViewById(R.id.vies_question_name_tv)).getText().toString());
		assertEquals("陈先生", ((TextView) paid.getAdapter().getView(1, null, paid).findViewById(R.id.vies_question_name_tv)).getText().toString());
	}

	/** An expert takes the question, as that expert's app would. */
	private static void lock(Data.User expert, long qi) throws Exception {
		String url = "http://api.example/exp/Lock.do?v=1.0.0&qi=" + qi;
		// The authorization string is derived from this url and method with the expert's uid and
		// token, so init must come before getAuthorizationString.
		GStoneAuthProvider auth = new GStoneAuthProvider(expert.uid, expert.token);
		auth.init(url, "GET");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Authorization", auth.getAuthorizationString());
		// getResponseCode sends the GET; anything but 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}
}
