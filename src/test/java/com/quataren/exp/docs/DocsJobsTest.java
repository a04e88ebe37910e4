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
import android.os.Environment;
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
import org.robolectric.shadows.ShadowEnvironment;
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
        ScannerCamera.show(null);
        Backend.stop();
    }

    static Activity next() throws Exception {
        AppStart.settle();
        return AppStart.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static Activity clientTab() throws Exception {
        Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.quataren.exp.activity.WelcomeActivity.class)));
        main.findViewById(R.id.main_tab_client).performClick();
        AppStart.settle();
        return main;
    }

    static MyDocumentActivity myDocuments() throws Exception {
        clientTab().findViewById(R.id.lv_document).performClick();
        return (MyDocumentActivity) next();
    }

    static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }

    /** Picks the file in the explorer the screen opened and hands its path back. */
    private void upload(Activity docs, String name) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), "合同正文".getBytes("UTF-8"));
        // as on a device, the media player refuses a file that is no audio or video
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("not media"));
        Intent open = shadowOf(docs).getNextStartedActivityForResult().intent;
        assertEquals(ExDialog.class.getName(), open.getComponent().getClassName());
        Activity explorer = AppStart.launch(new Intent(open).setData(Uri.fromFile(folder.getRoot())));
        ListView files = ((android.app.ListActivity) explorer).getListView();
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).toString().contains(name)) {
                shadowOf(files).performItemClick(i);
            }
        }
        shadowOf(docs).receiveResult(open, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        SignedIn.await(() -> docs.findViewById(R.id.lv_document) != null
                && ((ListView) docs.findViewById(R.id.lv_document)).getCount() > 0);
    }

    private static void menu(Activity docs, int item) {
        RoboMenuItem menuItem = new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        };
        docs.onContextItemSelected(menuItem);
    }

    @Test
    public void uploadRenameAndDeleteMyDocuments() throws Exception {
        MyDocumentActivity docs = myDocuments();
        docs.findViewById(R.id.tv_uploadDoc).performClick();
        upload(docs, "合同.doc");
        AppStart.settle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> stored = DocsApi.documents(user.uid);
        assertEquals("合同.doc", stored.get(0).optString("dn"));

        menu(docs, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.et_reMarkName)).setText("采购合同.doc");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals("更改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("采购合同.doc", DocsApi.documents(user.uid).get(0).optString("dn"));

        menu(docs, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
        AppStart.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(DocsApi.documents(user.uid).isEmpty());
    }

    @Test
    public void tappingADocumentOpensTheViewer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyDocumentActivity docs = myDocuments();
        docs.findViewById(R.id.tv_uploadDoc).performClick();
        upload(docs, "意见书.pdf");
        AppStart.settle();
        ListView list = docs.findViewById(R.id.lv_document);
        shadowOf(list).performItemClick(0);
        Activity viewer = next();
        assertTrue(viewer instanceof DocViewerActivity);
        SignedIn.await(() -> shadowOf((WebView) viewer.findViewById(R.id.docViewer)).getLastLoadedUrl() != null);
        String page = shadowOf((WebView) viewer.findViewById(R.id.docViewer)).getLastLoadedUrl();
        String key = DocsApi.documents(user.uid).get(0).optString("on");
        // the converted page is named after the stored object
        assertTrue(page, page.endsWith(key.substring(0, key.lastIndexOf('.')) + ".html"));
        assertTrue(new File(Uri.parse(page).getPath()).exists());
    }

    @Test
    public void webVersionLoginByScanningItsCode() throws Exception {
        MyDocumentActivity docs = myDocuments();
        String code = DocsApi.webLoginCode();
        ScannerCamera.show(qr(code));
        docs.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
        Intent scan = shadowOf(docs).getNextStartedActivityForResult().intent;
        Activity scanner = AppStart.launch(scan);
        assertTrue(scanner instanceof MipcaActivityCapture);
        shadowOf(docs).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppStart.settle();
        assertEquals("scanned:" + user.uid, DocsApi.webLoginState(code));

        Activity confirm = AppStart.launch(shadowOf(docs).getNextStartedActivityForResult().intent);
        assertTrue(confirm instanceof LoginWebActivity);
        confirm.findViewById(R.id.tvLoginWeb).performClick();
        AppStart.settle();
        assertEquals("confirmed:" + user.uid + ":5:" + user.uid, DocsApi.webLoginState(code));
    }

    @Test
    public void workbenchToolsOpenTheCalculatorAndMyToolList() throws Exception {
        Activity main = clientTab();
        main.findViewById(R.id.main_tab_studio).performClick();
        AppStart.settle();
        android.widget.GridView tools = main.findViewById(R.id.studio_my_tools_grid);
        int calculator = -1;
        for (int i = 0; i < tools.getCount(); i++) {
            if ("6".equals(((com.quataren.exp.data.QueryTools) tools.getItemAtPosition(i)).getId())) {
                calculator = i;
            }
        }
        shadowOf(tools).performItemClick(calculator);
        assertTrue(next() instanceof com.quataren.exp.activity.CalculatorActivity);
        shadowOf(tools).performItemClick(tools.getCount() - 1);
        Activity list = next();
        assertTrue(list instanceof com.quataren.exp.activity.ToolsListActivity);
        ListView rows = list.findViewById(R.id.lv_Main);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if ("法规查询".equals(((android.widget.TextView) row.findViewById(R.id.tv_ListContent)).getText().toString())) {
                shadowOf(rows).performItemClick(i);
            }
        }
        Activity web = next();
        assertEquals("http://static.example/tools/law.html", web.getIntent().getStringExtra("webUrl"));
    }
}
