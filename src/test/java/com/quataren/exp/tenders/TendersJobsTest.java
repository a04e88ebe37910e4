/*
 * Covers the tender screens reached from the 项目管理 hub: the suited-tasks list and its paging, a
 * task's plan with contact invites, writing, saving and sending bids, managing drafts, the task
 * zone ranking and drafting a tender book. Setup signs in and publishes one task. hub walks from
 * WelcomeActivity through MainActivity's 客户 tab to the hub, and taskPlan continues into the suited
 * list and opens the published task's plan. tap and next settle pending work and then open the
 * application's next started activity. Tests check both screen texts and what TendersApi recorded.
 */
package com.quataren.exp.tenders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.BidBookActivity;
import com.quataren.exp.activity.ContraposeMeBidsActivity;
import com.quataren.exp.activity.DraftTenderBookActivity;
import com.quataren.exp.activity.DraftTenderBookPreviewActivity;
import com.quataren.exp.activity.MyTendersManageActivity;
import com.quataren.exp.activity.PhoneContactsActivity;
import com.quataren.exp.activity.ProjectManagementActivity;
import com.quataren.exp.activity.TendersBookActivity;
import com.quataren.exp.activity.TendersPrefectureActivity;
import com.quataren.exp.activity.TendersPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import backend.SignedIn;
import backend.TendersApi;
import host.AppStart;

/** Tenders jobs T1-T8, each from the start: signed in, MainActivity, 客户 tab, 项目管理. */
@RunWith(RobolectricTestRunner.class)
public class TendersJobsTest {

    private TendersApi.Tender task;
    private backend.Data.User me;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = SignedIn.as("13800000001", "张律师");
        task = new TendersApi.Tender();
        task.publisher = "某科技公司";
        task.title = "合同审查项目";
        task.description = "审查采购合同";
        task.grade = 2;
        task.amount = 5000;
        task.types = new int[]{3};
        task.regions = new int[]{1};
        task.items = new int[]{1};
        // 86400000 ms is one day, so the deadline is five days ahead and the announcement seven.
        task.deadline = System.currentTimeMillis() + 5 * 86400000L;
        task.announce = task.deadline + 2 * 86400000L;
        TendersApi.publish(task);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Taps a view and opens the screen it starts. */
    static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // next reads from the application rather than from screen, so it also finds an activity
        // started from the application context.
        return next();
    }

    static Activity next() throws Exception {
        AppStart.settle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return AppStart.launch(intent);
    }

    /** The start: WelcomeActivity, MainActivity, tab 客户, row 项目管理 (the task hub). */
    static Activity hub() throws Exception {
        // The screen follow returns after the welcome screen is used as MainActivity.
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.quataren.exp.activity.WelcomeActivity.class)));
        main.findViewById(R.id.main_tab_client).performClick();
        // Settling after the tab click lets the tab's content appear before lv_pay_item is
        // clicked.
        AppStart.settle();
        return tap(main, R.id.lv_pay_item);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String rowText(ListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        // The row is built fresh from the adapter, and the view with this id in it must be a
        // TextView.
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    static void rowClick(ListView list, int position, int id) {
        // Clicks a child view inside a freshly built row, not the row itself, so that child's own
        // click listener runs.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    private Activity taskPlan() throws Exception {
        Activity suited = tap(hub(), R.id.rl_tender_main_one);
        ListView list = suited.findViewById(R.id.xlv_contrapose);
        // Position 1 is the first task row, because position 0 is the list header, as the 15 + 2
        // count below shows.
        rowClick(list, 1, R.id.ll_contrapose_bid);
        return next();
    }

    @Test
    public void hubOpensItsThreeScreens() throws Exception {
        Activity hub = hub();
        assertTrue(hub instanceof ProjectManagementActivity);
        assertTrue(tap(hub, R.id.rl_tender_main_one) instanceof ContraposeMeBidsActivity);
        assertTrue(tap(hub, R.id.rl_tender_main_two) instanceof MyTendersManageActivity);
        assertTrue(tap(hub, R.id.rl_tender_main_three) instanceof TendersPrefectureActivity);
    }

    @Test
    public void suitedTasksListThePublishedTask() throws Exception {
        for (int i = 0; i < 16; i++) {
            TendersApi.Tender more = new TendersApi.Tender();
            more.title = "任务" + i;
            more.deadline = task.deadline;
            TendersApi.publish(more);
        }
        Activity suited = tap(hub(), R.id.rl_tender_main_one);
        ListView list = suited.findViewById(R.id.xlv_contrapose);
        // Sixteen extra tasks plus the setup task make 17, and only the first 15 are shown at
        // first.
        assertEquals(15 + 2, list.getCount()); // a page of 15, the header and the footer
        // 查看更多 loads the second page into the rows already laid out
        suited.findViewById(R.id.xlistview_footer_content).performClick();
        AppStart.settle();
        // After 查看更多 all 17 tasks are shown, plus header and footer: 19 rows.
        assertEquals(17 + 2, list.getCount());
        // Position 17 is the last task row, the setup task, listed after the sixteen published
        // later.
        assertEquals("合同审查项目", rowText(list, 17, R.id.tv_contrapose_lv_title));
        assertEquals("0个投标", rowText(list, 17, R.id.tv_contrapose_bid_num));
    }

    @Test
    public void taskPlanShowsTheTaskAndInvitesContacts() throws Exception {
        Activity plan = taskPlan();
        assertTrue(plan instanceof TendersBookActivity);
        assertEquals("合同审查项目", text(plan, R.id.tv_tender_book_tasktitle));
        assertEquals("5000", text(plan, R.id.tv_tender_book_prepay));

        // The action bar's right button asks for contacts for a result; the reply is fed back with
        // one phone number under selectLinkman.
        plan.getActionBar().getCustomView().findViewById(R.id.bt_tenders_title_right).performClick();
        Intent pick = shadowOf(plan).getNextStartedActivityForResult().intent;
        assertEquals(PhoneContactsActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(plan).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectLinkman", new ArrayList<>(Arrays.asList("13900000009"))));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_tender_book_dialog)).setText("请看看");
        dialog.findViewById(R.id.tv_release_policy_confirm).performClick();
        AppStart.settle();
        // The invite message is read from key d of the first recorded invite, and the task must
        // list the invited number.
        assertEquals("请看看", TendersApi.invites().get(0).optString("d"));
        assertEquals(Arrays.asList("13900000009"), task.invited);
    }

    /** Writes the bidder, unit, price and prepayment of a bid. */
    private static void fillBid(Activity bid) {
        ((EditText) bid.findViewById(R.id.et_bid_book_name)).setText("张律师");
        ((EditText) bid.findViewById(R.id.et_bid_book_unit)).setText("青木律师事务所");
        ((EditText) bid.findViewById(R.id.et_bid_book_total_price)).setText("8000");
        ((EditText) bid.findViewById(R.id.et_bid_book_prepayment)).setText("2000");
    }

    @Test
    public void bidIsWrittenSavedAndSent() throws Exception {
        Activity bid = tap(taskPlan(), R.id.tv_bid_book_bottom);
        assertTrue(bid instanceof BidBookActivity);
        fillBid(bid);
        // ll_bitdetails_bottom_two sends the bid; the other tests use ll_bitdetails_bottom_one,
        // which saves it.
        bid.findViewById(R.id.ll_bitdetails_bottom_two).performClick();
        AppStart.settle();
        // Confirming the dialog sends the bid, which shows a toast, brings back the suited-tasks
        // screen and finishes the bid screen.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_release_policy_confirm).performClick();
        Activity after = next();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(after instanceof ContraposeMeBidsActivity);
        assertTrue(bid.isFinishing());
        // the bid took the id after the task's
        assertEquals("青木律师事务所", TendersApi.bidOf(task.ti + 1).optString("cn"));
    }

    @Test
    public void bidFromTheChatsTenderCardIsSaved() throws Exception {
        // Opens the plan as a chat's tender card does, with a message id, tender id and name
        // instead of going through the list.
        Intent card = new Intent(RuntimeEnvironment.getApplication(), TendersBookActivity.class)
                .putExtra("msgId", "m1").putExtra("tenderId", task.ti).putExtra("tenderName", task.title);
        Activity bid = tap(AppStart.launch(card), R.id.tv_bid_book_bottom);
        fillBid(bid);
        bid.findViewById(R.id.ll_bitdetails_bottom_one).performClick();
        AppStart.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("青木律师事务所", TendersApi.bidOf(task.ti + 1).optString("cn"));
    }

    @Test
    public void savedDraftIsManagedReopenedAndPreviewed() throws Exception {
        Activity plan = taskPlan();
        Activity bid = tap(plan, R.id.tv_bid_book_bottom);
        fillBid(bid);
        bid.findViewById(R.id.ll_bitdetails_bottom_one).performClick();
        AppStart.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        Activity manage = tap(hub(), R.id.rl_tender_main_two);
        ListView drafts = manage.findViewById(R.id.xlv_manager_compile);
        assertEquals("合同审查项目", rowText(drafts, 1, R.id.tv_managelv_compile_title));
        rowClick(drafts, 1, R.id.bt_manage_compile);
        Activity draft = next();
        assertEquals("青木律师事务所", text(draft, R.id.et_bid_book_unit));
        // The price typed as 8000 comes back as 8000.0 when the draft is reopened.
        assertEquals("8000.0", text(draft, R.id.et_bid_book_total_price));

        // The same drafts list is used again; tapping the title instead of the edit button opens
        // the preview.
        rowClick(drafts, 1, R.id.tv_managelv_compile_title);
        Activity preview = next();
        assertTrue(preview instanceof TendersPreviewActivity);
        assertEquals("合同审查项目", text(preview, R.id.tv_preview_tasktitle));
    }

    @Test
    public void taskZoneFromTheHubRanksWinners() throws Exception {
        // The award is recorded before the zone opens, and row 1 of its list must show the winning
        // unit.
        TendersApi.award(task.ti, "青木律师事务所");
        Activity zone = tap(hub(), R.id.rl_tender_main_three);
        ListView list = zone.findViewById(R.id.lv_prefecture);
        assertEquals("青木律师事务所", rowText(list, 1, R.id.tv_prefecture_ranking_item));
    }

    @Test
    public void draftTenderBookPreviewsAndSavesIntoCompileTab() throws Exception {
        Activity draft = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), DraftTenderBookActivity.class));
        assertTrue(tap(draft, R.id.bt_draft_preview) instanceof DraftTenderBookPreviewActivity);
        // Saving is checked only by the tag extra of the next intent started from the application.
        draft.findViewById(R.id.bt_draft_book_save).performClick();
        Intent manage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("compile", manage.getStringExtra("tag"));
    }

    /** D5: the bid's 上传完整报价方案 picks one of my documents; the saved bid carries its object key. */
    @Test
    public void bidAttachesADocumentPickedFromMyDocuments() throws Exception {
        backend.DocsApi.addDocument(me.uid, "报价方案.doc", "5f2b_S12.doc");
        Activity bid = tap(taskPlan(), R.id.tv_bid_book_bottom);
        bid.findViewById(R.id.tv_bid_book_look).performClick();
        Intent pick = shadowOf(bid).getNextStartedActivityForResult().intent;
        Activity docs = AppStart.launch(pick);
        ListView list = docs.findViewById(R.id.lv_document);
        // The document list fills later, so the test waits for at least one row before picking row
        // 0.
        SignedIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        assertTrue(docs.isFinishing());
        // The picker's own result code and intent are passed back to the bid screen, as the
        // platform would do on return.
        shadowOf(bid).receiveResult(pick, shadowOf(docs).getResultCode(), shadowOf(docs).getResultIntent());
        // Once a document is picked the link text reads 查看完整报价方案.
        assertEquals("查看完整报价方案", text(bid, R.id.tv_bid_book_look));

        fillBid(bid);
        bid.findViewById(R.id.ll_bitdetails_bottom_one).performClick();
        AppStart.settle();
        // The saved bid keeps the picked document's object key, the third argument of addDocument,
        // under key a.
        assertEquals("5f2b_S12.doc", TendersApi.bidOf(task.ti + 1).optString("a"));
    }
}
