/*
 * Walks from the main screen through the organisation list into one organisation's hub and on to
 * its 微课堂 items, checking titles, counts, files, likes and comments. setUp seeds a signed-in
 * member, an author account, one studio button and two items, the first with a single file. hub
 * asserts that the menu is exactly three fixed entries plus that button. tap is the shared
 * navigator: it finds a row by any text in its view tree and launches whatever screen the row
 * starts.
 */
package com.quataren.exp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.FileReaderDocActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.MicroClassActivity;
import com.quataren.exp.activity.MicroClassDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.LiveApi;
import backend.SignedIn;
import backend.StudioApi;
import host.AppStart;

/** L12 and L13: a member opens the organisation's 微课堂 from its hub, reads an item, likes and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class MicroClassTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Only this user is signed in; the author below exists as an account but never uses the
        // device.
        LiveApi.inStudio(SignedIn.as("13800000061", "杨律师"), Data.MAIN_STUDIO);
        Data.User author = AccountApi.addAccount("13800000062", "pwd", "钱律师");
        // This button is why 视频会议 ends the menu that hub asserts.
        StudioApi.button(Data.MAIN_STUDIO, "视频会议");
        // The returned tid ties the file added next to this item.
        String tid = LiveApi.addMicroClass(Data.MAIN_STUDIO, "1", author, "合同审查要点", "三个步骤");
        // The bd1 value passed here is what the document screen later receives as its bdid extra.
        LiveApi.addMicroFile(tid, "讲义.pdf", "1", "notes.pdf", "bd1", "tok1");
        // A second item with an empty body; openItem finds its target by the first item's body
        // text, so this one is listed but never opened.
        LiveApi.addMicroClass(Data.MAIN_STUDIO, "3", author, "年会通知", "");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Walks the tree depth-first, parent before children, appending to and returning the caller's
     * list, so several rows can be gathered into one list as hub does.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // The instanceof check in the loop condition ends the loop at once for a plain view.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Taps the row of the list showing the label, and opens the screen it starts. */
    private static Activity tap(Activity screen, int listId, String label) throws Exception {
        AdapterView<?> list = screen.findViewById(listId);
        SignedIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are inflated fresh with no convert view, so the search does not depend on what
            // the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row, new ArrayList<>()).contains(label)) {
                // The first row whose texts contain the label is clicked, at its own position and
                // id.
                list.performItemClick(row, i, i);
                // settle lets the click's work finish, so the started intent is queued before it
                // is read.
                AppStart.settle();
                return AppStart.launch(shadowOf(screen.getApplication()).getNextStartedActivity());
            }
        }
        // No row matched; the message names the label and the screen it was missing from.
        throw new AssertionError(label + " not in " + screen.getClass().getSimpleName());
    }

    /** Workbench → 我的加盟机构 → 青石律师事务所 (its menu: the fixed entries and the organisation's own buttons). */
    private static Activity hub() throws Exception {
        Activity main = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.studio_fragment_my_studio_url_tv).performClick();
        AppStart.settle();
        Activity orgs = AppStart.launch(shadowOf(main).getNextStartedActivity());
        Activity hub = tap(orgs, R.id.my_studio_list, "青石律师事务所");
        AdapterView<?> grid = hub.findViewById(R.id.manage_type);
        List<String> menu = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            texts(grid.getAdapter().getView(i, null, grid), menu);
        }
        // The order must match exactly: three fixed entries, then the setUp button; a second
        // studio button would add a fifth entry and fail this.
        assertEquals("[微课堂, 文件, 通知, 视频会议]", menu.toString());
        return hub;
    }

    /** The hub → 微课堂 → the item. */
    private static MicroClassDetailActivity openItem() throws Exception {
        Activity list = tap(hub(), R.id.manage_type, "微课堂");
        assertTrue(list instanceof MicroClassActivity);
        assertEquals("微课堂", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
        // The item is found by its body text, 三个步骤, not by its title.
        return (MicroClassDetailActivity) tap(list, R.id.microclasss_listView, "三个步骤");
    }

    @Test
    public void theNoticesScreenIsTitledSo() throws Exception {
        // The hub's 通知 entry opens a screen that shares the title_text view with the 微课堂 list.
        Activity list = tap(hub(), R.id.manage_type, "通知");
        assertEquals("通知", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void anItemOpensWithItsFilesAndCountsAndItsDocumentOpens() throws Exception {
        MicroClassDetailActivity detail = openItem();
        // Newlines are removed before comparing, so a title split across lines still matches.
        assertEquals("合同审查要点", ((TextView) detail.findViewById(R.id.microclass_title)).getText().toString().replace("\n", ""));
        TextView clicks = detail.findViewById(R.id.microclass_click);
        // After this single opening the click count reads "1".
        SignedIn.await(() -> "1".equals(clicks.getText().toString()));
        assertEquals("1", clicks.getText().toString());

        AdapterView<?> files = detail.findViewById(R.id.microclassdetail_listview);
        SignedIn.await(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        // The only file row is tapped, which starts the document screen.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        Intent doc = shadowOf(detail).getNextStartedActivity();
        assertEquals(FileReaderDocActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals("bd1", doc.getStringExtra("bdid"));
    }

    @Test
    public void anItemIsLikedAndCommentedOn() throws Exception {
        MicroClassDetailActivity detail = openItem();
        TextView likes = detail.findViewById(R.id.microclass_like);
        // Likes start at "0" and become "1" after one tap, with a 已点赞 toast.
        SignedIn.await(() -> "0".equals(likes.getText().toString()));
        detail.findViewById(R.id.microclassdetail_click_like).performClick();
        SignedIn.await(() -> "1".equals(likes.getText().toString()));
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.microclassdetail_push_comment).performClick();
        Activity push = AppStart.launch(shadowOf(detail).getNextStartedActivity());
        push.findViewById(R.id.title_right).performClick();
        // An empty comment is refused with a toast before anything is sent.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) push.findViewById(R.id.micro_comment_content)).setText("很实用");
        push.findViewById(R.id.title_right).performClick();
        SignedIn.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the comment screen starts the detail again, and that new
        // instance is where the comment list is checked.
        Activity back = AppStart.launch(shadowOf(push).getNextStartedActivity());
        AdapterView<?> comments = back.findViewById(R.id.microclassdetail_list_comment);
        SignedIn.await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        assertTrue(texts(comments.getAdapter().getView(0, null, comments), new ArrayList<>()).contains("很实用"));

        // Only the organisation's owner deletes comments.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
        assertEquals("没有删除权限", ShadowToast.getTextOfLatestToast());
    }
}
