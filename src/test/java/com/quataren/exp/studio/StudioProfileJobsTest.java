/*
 * Robolectric tests for a studio profile: saving the signature and qualifications through their
 * editor screens, paging a lawyer's client evaluations, and the workbench counters built from what
 * other accounts did. Each test starts a fresh backend with one signed-in account. Data is seeded
 * through the backend API classes, and results are checked both on screen and in the stored
 * profile.
 */
package com.quataren.exp.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quataren.common.net.GStoneAuthProvider;
import com.quataren.exp.R;
import com.quataren.exp.SignatureActivity;
import com.quataren.exp.activity.QualificationActivity;
import com.quataren.exp.activity.SelfInfoActivity;
import com.quataren.exp.activity.EvaluationActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.data.EvaluationContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.AccountApi;
import backend.Backend;
import backend.CircleApi;
import backend.ContactsApi;
import backend.Data;
import backend.StudioApi;
import backend.SignedIn;
import backend.WalletApi;
import host.AppStart;

/** Studio jobs S4 (signature, qualifications), S12 (client evaluations) and S1 (workbench counters) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StudioProfileJobsTest {

	/**
	 * The application context, used as the context for the intents built in these tests.
	 */
	private Application app;
	private Data.User me;

	@Before
	public void start() throws Exception {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		me = SignedIn.as("13800000001", "张律师");
	}

	@After
	public void stop() {
		Backend.stop();
	}

	@Test
	public void signatureAndQualificationsAreSavedToTheProfile() throws Exception {
		Intent intent = new Intent(app, SignatureActivity.class).putExtra("signature", "旧签名");
		// setup() takes the activity through create, start and resume, so its views and action bar
		// exist before they are used.
		ActivityController<SignatureActivity> controller = Robolectric.buildActivity(SignatureActivity.class, intent).setup();
		SignatureActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.txtSignature)).setText("专注劳动争议");
		// The save control sits in the action bar's custom view, not in the content layout.
		activity.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		// Saving completes asynchronously; the screen finishes only after the profile update is
		// done.
		SignedIn.await(activity::isFinishing);

		assertTrue(activity.isFinishing());
		assertEquals("专注劳动争议", StudioApi.profileOf(me.uid).optString("s"));
		// The caller gets RESULT_OK, and the new text comes back in the "signature" extra.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("专注劳动争议", shadowOf(activity).getResultIntent().getStringExtra("signature"));

		// 添加资质 twice on the profile screen: both entries reach the server
		SelfInfoActivity info = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
		// Waits for the profile to load, shown by the name appearing, before adding
		// qualifications.
		SignedIn.await(() -> "张律师".equals(((TextView) info.findViewById(R.id.tvName)).getText().toString()));
		for (String text : new String[] {"一级律师", "劳动仲裁员"}) {
			info.findViewById(R.id.tvAddQualification).performClick();
			// Each tap must start an activity for result. Its intent is used both to build the
			// editor and to hand the result back.
			Intent add = shadowOf(info).getNextStartedActivityForResult().intent;
			QualificationActivity editor = Robolectric.buildActivity(QualificationActivity.class, add).setup().get();
			((EditText) editor.findViewById(R.id.txtText)).setText(text);
			editor.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
			SignedIn.await(editor::isFinishing);
			// Delivers the editor's result to the profile screen the way Android does on return.
			// The stored list keeps the loop's order.
			shadowOf(info).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		}
		// String.valueOf turns a missing array into "null", so a missing list fails as a plain
		// mismatch rather than an exception.
		assertEquals("[\"一级律师\",\"劳动仲裁员\"]", String.valueOf(StudioApi.profileOf(me.uid).optJSONArray("ql")));
	}

	@Test
	public void evaluationsLoadTenAPageAndStopAtTheLast() throws Exception {
		// Twelve evaluations with a page of ten: the first load shows 10 and one load-more adds
		// the other 2.
		int other = AccountApi.addAccount("13800000002", "", "李律师").uid;
		for (int i = 0; i < 12; i++) {
			StudioApi.evaluate(other, "客户" + i, "很专业" + i, 4);
		}
		EvaluationActivity activity = Robolectric.buildActivity(EvaluationActivity.class,
				new Intent(app, EvaluationActivity.class).putExtra("ei", other)).setup().get();
		com.quataren.common.widget.xlistview.XListView list = activity.findViewById(R.id.lawyer_homepage_evaluation_list_view);
		// Only EvaluationContent items are counted, so any other items the adapter holds do not
		// change the number.
		SignedIn.await(() -> evaluations(list.getAdapter()) == 10);
		assertEquals(10, evaluations(list.getAdapter()));

		activity.onLoadMore();
		SignedIn.await(() -> evaluations(list.getAdapter()) == 12);
		assertEquals(12, evaluations(list.getAdapter()));
		// The first evaluation shown is 客户11, the last one added, so the list runs newest first.
		assertEquals("客户11", ((EvaluationContent) first(list.getAdapter())).getUserName());
	}

	@Test
	public void workbenchCountersShowWhatOthersDidWithMe() throws Exception {
		// The expected counters come from this seeding. Two published posts each get one like, and
		// both accounts open the page, giving visits 2 and likes 2. One paid payment gives 50.00,
		// and one friendship gives focus 1.
		Data.User li = AccountApi.addAccount("13800000002", "", "李律师");
		Data.User wang = AccountApi.addAccount("13800000003", "", "王律师");
		CircleApi.like(li, CircleApi.publish(me, "劳动合同要点"));
		CircleApi.like(wang, CircleApi.publish(me, "婚姻财产分割"));
		opensMyPage(li);
		opensMyPage(wang);
		WalletApi.setPaid(WalletApi.servicePayment(li.uri, me.uri, 50, "图文咨询"));
		ContactsApi.befriend(li.uri, me.uri);
		Activity main = AppStart.launch(new Intent(app, MainActivity.class));
		TextView visits = main.findViewById(R.id.studio_fragment_total_visit_number_tv);
		TextView likes = main.findViewById(R.id.studio_fragment_click_like_number_tv);
		TextView trades = main.findViewById(R.id.studio_fragment_total_collection_number_tv);
		TextView focus = main.findViewById(R.id.studio_fragment_total_focus_number_tv);
		TextView consults = main.findViewById(R.id.studio_fragment_total_consultation_number_tv);
		// The await checks four counters together; focus is asserted on its own after them.
		SignedIn.await(() -> "2".equals(visits.getText().toString()) && "2".equals(likes.getText().toString())
				&& "50.00".equals(trades.getText().toString()) && "0".equals(consults.getText().toString()));
		assertEquals("1", focus.getText().toString());
		assertEquals("0", consults.getText().toString());
		assertEquals("2", visits.getText().toString());
		assertEquals("2", likes.getText().toString());
		assertEquals("50.00", trades.getText().toString());
		View likesLabel = main.findViewById(R.id.studio_fragment_click_like_label_tv);
		// A right edge above 0 shows the label has been laid out, and the number starting at or
		// past that edge places them side by side.
		assertTrue(likesLabel.getRight() > 0 && likes.getLeft() >= likesLabel.getRight()); // side by side
	}

	/** The visitor's app opens my studio page: ExpertInfo.do signed with the visitor's token. */
	private void opensMyPage(Data.User visitor) throws Exception {
		// Gives the visitor a token of the form "k" plus uid, which the signer needs.
		visitor.token = "k" + visitor.uid;
		String url = "http://api.example/exp/ExpertInfo.do?v=1.0.0&ei=" + me.uid;
		GStoneAuthProvider auth = new GStoneAuthProvider(visitor.uid, visitor.token);
		auth.init(url, "GET");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Authorization", auth.getAuthorizationString());
		// Only the HTTP status is checked; the visit itself is what the counter test relies on.
		assertEquals(200, c.getResponseCode());
	}

	/**
	 * Counts the EvaluationContent items in the adapter; an empty adapter gives 0.
	 */
	private static int evaluations(ListAdapter adapter) {
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof EvaluationContent) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Returns the first EvaluationContent item, or null when the adapter has none.
	 */
	private static Object first(ListAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof EvaluationContent) {
				return adapter.getItem(i);
			}
		}
		return null;
	}
}
