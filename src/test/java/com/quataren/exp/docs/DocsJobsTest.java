/*
 * Runs the documents and workbench flows in Robolectric against the local test backend, with one
 * lawyer signed in by setUp. Navigation goes through small helpers: clientTab launches Welcome and
 * follows it to MainActivity on the client tab, next settles pending work and launches the
 * activity most recently started, and myDocuments opens the document screen from the tab.
 * Activities started for result are launched by hand and their results handed back with
 * receiveResult. Checks read stored state through DocsApi, ChatApi and StudioApi as well as
 * toasts, intents and loaded URLs. forwardNewDocument fills the conversations field, which the
 * chat-save test reads afterwards.
 */
package com.quataren.exp.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quataren.exp.R;
import com.quataren.exp.activity.CalculatorActivityTest;
import com.quataren.exp.activity.DocViewerActivity;
import com.quataren.exp.activity.LoginWebActivity;
import com.quataren.exp.activity.MipcaActivityCapture;
import com.quataren.exp.activity.MyDocumentActivity;
import com.quataren.exp.widget.ExDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import backend.Backend;
import backend.Data;
import backend.DocsApi;
import backend.SignedIn;
import device.ScannerCamera;
import host.AppStart;

/** Documents jobs from the start: signed in, MainActivity, 客户 tab, 我的文档. */
@RunWith(RobolectricTestRunner.class)
public class DocsJobsTest {

    /**
     * Holds the files picked in upload; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Data.User user;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        user = SignedIn.as("13800000002", "李律师");
    }

    @After
    public void tearDown() {
        // Resets what ScannerCamera shows, set by the QR login test, before the backend stops.
        ScannerCamera.show(null);
        Backend.stop();
    }

    static Activity next() throws Exception {
        // settle runs pending work first, so the start it triggers is recorded before the intent
        // is read.
        AppStart.settle();
        return AppStart.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static Activity clientTab() throws Exception {
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.quataren.exp.activity.WelcomeActivity.class)));
        // Switches tab, then settles so the tab's views exist before callers look them up.
        main.findViewById(R.id.main_tab_client).performClick();
        AppStart.settle();
        return main;
    }

    static MyDocumentActivity myDocuments() throws Exception {
        clientTab().findViewById(R.id.lv_document).performClick();
        return (MyDocumentActivity) next();
    }

    static Bitmap qr(String text) throws Exception {
        // Encodes the text as a 200 by 200 QR matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major fill: index i is x = i % 200, y = i / 200, so i = 401 is the pixel at x 1,
            // y 2; set modules become black, the rest white.
            pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }

    /** Picks the file in the explorer the screen opened and hands its path back. */
    private void upload(Activity docs, String name) throws Exception {
        File file = folder.newFile(name);
        // The file gets some text content so the pick has something to upload.
        Files.write(file.toPath(), "合同正文".getBytes("UTF-8"));
        // as on a device, the media player refuses a file that is no audio or video
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("not media"));
        // The upload link started the file chooser for result; its intent is reused to start the
        // explorer.
        Intent open = shadowOf(docs).getNextStartedActivityForResult().intent;
        assertEquals(ExDialog.class.getName(), open.getComponent().getClassName());
        // A copy of the chooser intent with the temporary folder as its data uri, so the explorer
        // lists the new file.
        Activity explorer = AppStart.launch(new Intent(open).setData(Uri.fromFile(folder.getRoot())));
        ListView files = ((android.app.ListActivity) explorer).getListView();
        for (int i = 0; i < files.getCount(); i++) {
            // Rows are matched by their text containing the file name.
            if (files.getItemAtPosition(i).toString().contains(name)) {
                shadowOf(files).performItemClick(i);
            }
        }
        // The result goes back with the same intent so it matches the request; the wait then holds
        // until the document list shows a row.
        shadowOf(docs).receiveResult(open, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        SignedIn.await(() -> docs.findViewById(R.id.lv_document) != null
                && ((ListView) docs.findViewById(R.id.lv_document)).getCount() > 0);
    }

    private static void menu(Activity docs, int item) {
        // The context menu is never opened; this item carries the chosen id and an
        // AdapterContextMenuInfo for position 0, so every action applies to the first document.
        RoboMenuItem menuItem = new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        };
        // Calls the screen's handler directly with that item.
        docs.onContextItemSelected(menuItem);
    }

    @Test
    public void uploadRenameAndDeleteMyDocuments() throws Exception {
        MyDocumentActivity docs = myDocuments();
        // The upload link starts the chooser that upload consumes.
        docs.findViewById(R.id.tv_uploadDoc).performClick();
        upload(docs, "合同.doc");
        AppStart.settle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> stored = DocsApi.documents(user.uid);
        // The backend keeps the chosen file name under dn.
        assertEquals("合同.doc", stored.get(0).optString("dn"));

        // Item 0 renames; item 3 below deletes; item 1 in forwardNewDocument forwards.
        menu(docs, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.et_reMarkName)).setText("采购合同.doc");
        // The positive button sends the new name, which replaces the stored dn.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals("更改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("采购合同.doc", DocsApi.documents(user.uid).get(0).optString("dn"));

        menu(docs, 3);
        // Deleting asks first; the latest dialog's confirm button goes ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
        AppStart.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(DocsApi.documents(user.uid).isEmpty());
    }

    @Test
    public void tappingADocumentOpensTheViewer() throws Exception {
        MyDocumentActivity docs = myDocuments();
        docs.findViewById(R.id.tv_uploadDoc).performClick();
        upload(docs, "意见书.pdf");
        AppStart.settle();
        ListView list = docs.findViewById(R.id.lv_document);
        shadowOf(list).performItemClick(0);
        Activity viewer = next();
        assertTrue(viewer instanceof DocViewerActivity);
        // The viewer loads its page asynchronously, so the wait holds until a URL has been loaded.
        SignedIn.await(() -> shadowOf((WebView) viewer.findViewById(R.id.docViewer)).getLastLoadedUrl() != null);
        String page = shadowOf((WebView) viewer.findViewById(R.id.docViewer)).getLastLoadedUrl();
        // on is the stored object's key; its name without the extension plus .html must end the
        // page URL, so a key abc.pdf means a page ending abc.html.
        String key = DocsApi.documents(user.uid).get(0).optString("on");
        // the converted page is named after the stored object
        assertTrue(page, page.endsWith(key.substring(0, key.lastIndexOf('.')) + ".html"));
        // The page URL points to a file that must exist on disk.
        assertTrue(new File(Uri.parse(page).getPath()).exists());
    }

    @Test
    public void webVersionLoginByScanningItsCode() throws Exception {
        MyDocumentActivity docs = myDocuments();
        // The backend issues a code, and ScannerCamera is made to show its QR image so the scanner
        // has something to decode.
        String code = DocsApi.webLoginCode();
        ScannerCamera.show(qr(code));
        // The right action-bar text starts the scanner for result.
        docs.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
        Intent scan = shadowOf(docs).getNextStartedActivityForResult().intent;
        Activity scanner = AppStart.launch(scan);
        assertTrue(scanner instanceof MipcaActivityCapture);
        // The scanner's result goes back to the document screen, which reports the scan to the
        // backend.
        shadowOf(docs).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppStart.settle();
        // After the scan the state reads scanned: followed by the uid.
        assertEquals("scanned:" + user.uid, DocsApi.webLoginState(code));

        // After the scan the document screen starts the confirm page for result.
        Activity confirm = AppStart.launch(shadowOf(docs).getNextStartedActivityForResult().intent);
        assertTrue(confirm instanceof LoginWebActivity);
        confirm.findViewById(R.id.tvLoginWeb).performClick();
        AppStart.settle();
        // The expected confirmed state joins the uid, the literal 5 and the uid again with colons.
        assertEquals("confirmed:" + user.uid + ":5:" + user.uid, DocsApi.webLoginState(code));
    }

    @Test
    public void workbenchToolsOpenMyToolListAndAWebTool() throws Exception {
        Activity main = clientTab();
        main.findViewById(R.id.main_tab_studio).performClick();
        AppStart.settle();
        android.widget.GridView tools = main.findViewById(R.id.studio_my_tools_grid);
        // The last tile opens the full tool list.
        shadowOf(tools).performItemClick(tools.getCount() - 1);
        Activity list = next();
        assertTrue(list instanceof com.quataren.exp.activity.ToolsListActivity);
        ListView rows = list.findViewById(R.id.lv_Main);
        for (int i = 0; i < rows.getCount(); i++) {
            // Row views are built with getView to read their labels, since the list may have no
            // laid-out children.
            View row = rows.getAdapter().getView(i, null, rows);
            // The row whose label matches is clicked; the next started activity is that web tool.
            if ("法规查询".equals(((android.widget.TextView) row.findViewById(R.id.tv_ListContent)).getText().toString())) {
                shadowOf(rows).performItemClick(i);
            }
        }
        Activity web = next();
        // The tool's address travels in the webUrl extra.
        assertEquals("http://static.example/tools/law.html", web.getIntent().getStringExtra("webUrl"));
    }

    /**
     * Conversation list opened by forwardNewDocument and kept for the test that opens a chat from
     * it.
     */
    private Activity conversations;

    /** D2's steps: the workbench's conversation list (the groups the app knows), then 我的文档, upload, 转发 to the group. */
    private void forwardNewDocument(String name) throws Exception {
        // Cleared so the wait below sees only the groups loaded in this run, since the static list
        // outlives a test.
        com.quataren.exp.activity.MainActivity.CHAT_GROUP_LIST.clear();
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.quataren.exp.activity.WelcomeActivity.class)));
        // The title's right icon opens the conversation list; the wait holds until CHAT_GROUP_LIST
        // has an entry.
        main.findViewById(R.id.title_rightim).performClick();
        conversations = next();
        SignedIn.await(() -> !com.quataren.exp.activity.MainActivity.CHAT_GROUP_LIST.isEmpty());
        main.findViewById(R.id.main_tab_client).performClick();
        AppStart.settle();
        main.findViewById(R.id.lv_document).performClick();
        MyDocumentActivity docs = (MyDocumentActivity) next();
        docs.findViewById(R.id.tv_uploadDoc).performClick();
        upload(docs, name);
        AppStart.settle();
        // Menu item 1 forwards the first document by starting the group picker for result.
        menu(docs, 1);
        Intent pick = shadowOf(docs).getNextStartedActivityForResult().intent;
        Activity groups = AppStart.launch(pick);
        ListView list = groups.findViewById(R.id.list);
        SignedIn.await(() -> list.getAdapter().getCount() > 0);
        // Clicks the first row after any headers.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        shadowOf(docs).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        // Waits for the forward toast so callers check the message only after it was sent.
        SignedIn.await(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forwardADocumentToAChatGroup() throws Exception {
        Data.User client = backend.ContactsApi.addClient("13800000012", "王先生");
        // A group of the signed-in lawyer and the client; the forward must arrive as its first
        // message.
        String gi = backend.ChatApi.createGroup("", 99, user.uri, client.uri);
        forwardNewDocument("合同.docx");
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        // The message ext holds fn, the file name; on, the same stored key as the document record;
        // and mm, the MIME type.
        JSONObject ext = backend.ChatApi.messages(gi).get(0).getJSONObject("ext");
        assertEquals("合同.docx", ext.getString("fn"));
        assertEquals(DocsApi.documents(user.uid).get(0).optString("on"), ext.getString("on"));
        // A .docx name is expected to give application/msword.
        assertEquals("application/msword", ext.getString("mm"));
    }

    /** D4: the document in the chat opens in the viewer; 保存 files it in my documents under a new name. */
    @Test
    public void aDocumentViewedInTheChatIsSavedIntoMyDocuments() throws Exception {
        Data.User client = backend.ContactsApi.addClient("13800000015", "孙先生");
        backend.ChatApi.createGroup("", 99, user.uri, client.uri);
        forwardNewDocument("意见书.pdf");
        String key = DocsApi.documents(user.uid).get(0).optString("on");
        ListView rows = conversations.findViewById(R.id.list);
        // Waits for more than three conversation rows, then opens position 2 with the adapter's
        // id, as a tap would.
        SignedIn.await(() -> rows.getAdapter().getCount() > 3);
        rows.performItemClick(null, 2, rows.getAdapter().getItemId(2));
        Activity chat = next();
        ListView messages = chat.findViewById(R.id.list);
        SignedIn.await(() -> messages.getAdapter().getCount() > 0);
        // The last message is the forwarded document; clicking its container opens the viewer.
        messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages)
                .findViewById(R.id.lay_container).performClick();
        Activity viewer = next();
        assertTrue(viewer instanceof DocViewerActivity);
        // The viewer's sign view opens My Documents with a naming dialog.
        viewer.findViewById(R.id.tvSign).performClick();
        MyDocumentActivity docs = (MyDocumentActivity) next();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.et_reMarkName)).setText("法律意见书.pdf");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving adds a second record, which keeps the original on key and takes the new name as
        // dn.
        SignedIn.await(() -> DocsApi.documents(user.uid).size() == 2);
        AppStart.settle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = DocsApi.documents(user.uid).get(1);
        assertEquals("法律意见书.pdf", saved.optString("dn"));
        assertEquals(key, saved.optString("on"));
    }

    /** D9: my studio page (客户 tab header), fee pager tab 2 (文书), 合同审阅/起草 opened and priced. */
    @Test
    public void documentServicePriceIsSavedFromMyStudioPage() throws Exception {
        // The info row on the client tab opens the studio page.
        clientTab().findViewById(R.id.my_client_fragment_info_rl).performClick();
        Activity page = next();
        // The document tab, then its first service item, which must put focus on the price field.
        page.findViewById(R.id.itemDocument).performClick();
        page.findViewById(R.id.iv_case_document_1).performClick();
        EditText price = page.findViewById(R.id.et_Draft);
        assertTrue(price.hasFocus());
        price.setText("800");
        // Done on the keyboard saves the price; the wait holds until the profile has an f array.
        price.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        SignedIn.await(() -> backend.StudioApi.profileOf(user.uid).has("f"));
        org.json.JSONArray f = backend.StudioApi.profileOf(user.uid).getJSONArray("f");
        assertEquals("合同审阅/起草", f.getJSONObject(0).getString("fn"));
        // The typed 800 is stored as the number 800.0 under p.
        assertEquals(800.0, f.getJSONObject(0).getDouble("p"), 0.001);
    }

    /** Workbench tools tile 选择 → 我的工具 → 编辑: the choice grid as it comes up, names of the chosen. */
    private static android.widget.GridView toolChoice(Activity main) throws Exception {
        android.widget.GridView tools = main.findViewById(R.id.studio_my_tools_grid);
        // The last tile opens the tool list, whose title_right opens the choice grid.
        shadowOf(tools).performItemClick(tools.getCount() - 1);
        Activity list = next();
        list.findViewById(R.id.title_right).performClick();
        Activity choice = next();
        android.widget.GridView grid = choice.findViewById(R.id.gv_Content);
        // The choice grid gets its adapter asynchronously.
        SignedIn.await(() -> grid.getAdapter() != null);
        return grid;
    }

    private static java.util.List<String> chosen(android.widget.GridView grid) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            com.quataren.exp.bean.MyUtilsBean.Tl tool = (com.quataren.exp.bean.MyUtilsBean.Tl) grid.getAdapter().getItem(i);
            // An ia of 1 marks a tool as chosen and tn is its name; names keep adapter order.
            if (tool.getIa() == 1) {
                names.add(tool.getTn());
            }
        }
        return names;
    }

    private static void toggle(android.widget.GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((com.quataren.exp.bean.MyUtilsBean.Tl) grid.getAdapter().getItem(i)).getTn())) {
                // Clicks by adapter position with the id equal to the position; an absent name
                // throws, naming the tool.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    /** D12: toggled tools are saved and shown chosen the next time the grid opens. */
    @Test
    public void chosenToolsAreSavedFromTheWorkbench() throws Exception {
        Activity main = clientTab();
        main.findViewById(R.id.main_tab_studio).performClick();
        AppStart.settle();
        android.widget.GridView grid = toolChoice(main);
        // Three tools are chosen at first, listed in grid order.
        assertEquals(java.util.Arrays.asList("企查查", "日期计算器", "通讯录"), chosen(grid));
        // One unchosen tool is added and one chosen tool removed; the saved list below keeps grid
        // order.
        toggle(grid, "律客");
        toggle(grid, "日期计算器");
        // The grid's context is its activity, which holds the save button.
        Activity choice = (Activity) grid.getContext();
        choice.findViewById(R.id.title_right).performClick();
        // Saving finishes the choice screen.
        SignedIn.await(choice::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Reopening the grid shows the saved choice.
        assertEquals(java.util.Arrays.asList("企查查", "律客", "通讯录"), chosen(toolChoice(main)));
    }

    /** D15: 同事圈 tab, a colleague's name opens their micro-site; 分享 hands its card link to the share sheet. */
    @Test
    public void colleaguesMicroSiteOpensFromTheCircleAndIsShared() throws Exception {
        // A colleague account and one circle post put their name in the feed.
        Data.User colleague = backend.AccountApi.addAccount("13800000013", "x", "王律师");
        backend.CircleApi.publish(colleague, "开庭");
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.quataren.exp.activity.WelcomeActivity.class)));
        main.findViewById(R.id.main_tab_circle).performClick();
        SignedIn.await(() -> {
            ListView list = main.findViewById(R.id.fragment_green_stone_circle_feed_lv);
            // Waits until there is at least one row beyond the header and footer views.
            return list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        ListView feeds = main.findViewById(R.id.fragment_green_stone_circle_feed_lv);
        // Builds the first feed item's view and taps its author name.
        feeds.getAdapter().getView(feeds.getHeaderViewsCount(), null, new android.widget.FrameLayout(main))
                .findViewById(R.id.item_green_stone_circle_feed_user_name_tv).performClick();
        // The micro-site starts asynchronously, so the wait peeks at the application's started
        // activities.
        SignedIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity site = next();
        // The loaded address ends with ownUri=e followed by the colleague's uid.
        assertEquals("http://dist.portal.example/exp/ThirdHomePage.do?ownUri=e" + colleague.uid,
                shadowOf((WebView) site.findViewById(R.id.company_studio__webview)).getLastLoadedUrl());

        site.findViewById(R.id.title_right).performClick();
        // Sharing starts a chooser; the send intent it wraps is read from EXTRA_INTENT.
        Intent send = shadowOf(site).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the card path for the same uid and ida=0.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "/usr/ThirdHomePage.do?ownUri=e" + colleague.uid + "&ida=0"));
    }

    /** D8: workbench chat icon, the client's conversation, 工作抽屉 → 起草文书: the charge card goes to the group. */
    @Test
    public void draftingChargeWindowIsSentFromTheWorkDrawer() throws Exception {
        Data.User client = backend.ContactsApi.addClient("13800000014", "赵女士");
        String gi = backend.ChatApi.createGroup("", 99, user.uri, client.uri);
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.quataren.exp.activity.WelcomeActivity.class)));
        main.findViewById(R.id.title_rightim).performClick();
        Activity home = next();
        ListView conversations = home.findViewById(R.id.list);
        // Waits for more than three conversation rows, then opens position 2 with the adapter's
        // id.
        SignedIn.await(() -> conversations.getAdapter().getCount() > 3);
        conversations.performItemClick(null, 2, conversations.getAdapter().getItemId(2));
        Activity chat = next();
        // The drawer button, then the draft-document entry, opens the charge form.
        chat.findViewById(R.id.btn_drawer).performClick();
        Activity drawer = next();
        drawer.findViewById(R.id.rl_draft_document).performClick();
        Activity form = next();
        ((EditText) form.findViewById(R.id.et_draft_name)).setText("房屋租赁合同");
        ((EditText) form.findViewById(R.id.et_day_num)).setText("3");
        ((EditText) form.findViewById(R.id.et_day_num2)).setText("2");
        ((EditText) form.findViewById(R.id.et_money_num)).setText("600");
        // Submitting shows a confirm dialog; its OK finishes the form.
        form.findViewById(R.id.btn_comm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
        assertTrue(form.isFinishing());
        // Launches the activity started when the form finished.
        next();
        SignedIn.await(() -> !backend.ChatApi.messages(gi).isEmpty());
        JSONObject ext = backend.ChatApi.messages(gi).get(0).getJSONObject("ext");
        // The card is the group's first message; its ext carries mt, fn, did from the first day
        // field (3) and p as the text of a double, so 600 becomes "600.0".
        assertEquals(8, ext.getInt("mt"));
        assertEquals("房屋租赁合同", ext.getString("fn"));
        assertEquals(3, ext.getInt("did"));
        assertEquals("600.0", ext.getString("p"));
    }

    static String text(Activity a, int id) {
        // Reads a TextView's current text by id.
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** D14: the workbench's 日期计算器 tile; days between two dates, then a date N days later. */
    @Test
    public void dayCalculatorFromTheWorkbench() throws Exception {
        Activity main = clientTab();
        main.findViewById(R.id.main_tab_studio).performClick();
        AppStart.settle();
        android.widget.GridView tools = main.findViewById(R.id.studio_my_tools_grid);
        for (int i = 0; i < tools.getCount(); i++) {
            // The calculator tile is found by its id "6", not by position.
            if ("6".equals(((com.quataren.exp.data.QueryTools) tools.getItemAtPosition(i)).getId())) {
                shadowOf(tools).performItemClick(i);
            }
        }
        Activity calc = next();
        // The month argument counts from 0, as in Calendar, which the 75-day result below depends
        // on.
        CalculatorActivityTest.pick(calc, R.id.calcultorday_start, 2024, 10, 1);
        CalculatorActivityTest.pick(calc, R.id.calcultorday_end, 2025, 0, 15);
        calc.findViewById(R.id.calcultorday_bt_calcultor).performClick();
        // 75 days give 10 weeks and 5 days, since 70 + 5 = 75.
        assertEquals("75天", text(calc, R.id.calcultorday_result_day));
        assertEquals("10周5天", text(calc, R.id.calcultorday_result_week));
        // The month view shows whole months and the days left over.
        assertEquals("2月14天", text(calc, R.id.calcultorday_result_month));

        // Switches to the add-days mode.
        calc.findViewById(R.id.calcultor_radiobtntime).performClick();
        CalculatorActivityTest.pick(calc, R.id.calculatortime_time_linear, 2025, 0, 30);
        calc.findViewById(R.id.calculatortime_postion_linear).performClick();
        ListView before = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.calculatortime_dialog_list);
        // Row 1 of the direction dialog selects the after direction, as the label check below
        // shows.
        shadowOf(before).performItemClick(1);
        ((EditText) calc.findViewById(R.id.calculatortime_edit_daycount)).setText("10");
        calc.findViewById(R.id.calculatortime_bt_calcultor).performClick();
        assertEquals("之后", text(calc, R.id.calculatortime_postion));
        // The result is the picked date plus 10 days, shown as year-month-day.
        assertEquals("2025-02-09", text(calc, R.id.calculatortime_result));
    }
}
