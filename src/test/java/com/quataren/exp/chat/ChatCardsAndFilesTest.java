/*
 * Drives the chat screen of one two-member group between me and a client through service and
 * coupon cards, documents, group files and avatars. Each test opens the chat from the conversation
 * list via openChat, then lets ChatApi inject or record messages. It waits with lastRow until the
 * newest row is shown before reading it. Setup clears MainActivity's static group list and id set,
 * so groups from an earlier test cannot show, and logs in to the chat SDK after the group exists.
 * Teardown logs out before stopping the backend.
 */
package com.quataren.exp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quataren.common.context.AppContext;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.ChatAllGroupActivity;
import com.quataren.exp.activity.ChatHomeActivity;
import com.quataren.exp.activity.ChatMembersActivity;
import com.quataren.exp.activity.ContactsOperationActivity;
import com.quataren.exp.activity.CreatePayPwdActivity;
import com.quataren.exp.activity.DocViewerActivity;
import com.quataren.exp.activity.GroupDocActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.PaymentResultWaittingActivity;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.MessageOrder;
import com.quataren.exp.utils.Utility;
import com.quataren.gstonechat.Constant;
import com.quataren.gstonechat.util.LawyerServiceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;
import backend.ChatApi;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;
import backend.WalletApi;
import host.AppStart;

/** Chat C5 (cards: paid state, paying), C6 (a document opened as HTML), C10 (group files), C12 (forward), F6 (avatar). */
@RunWith(RobolectricTestRunner.class)
public class ChatCardsAndFilesTest {

	private Data.User me;
	private Data.User client;
	private String gi;

	@Before
	public void start() throws Exception {
		Backend.start();
		MainActivity.CHAT_GROUP_LIST.clear();
		MainActivity.CHAT_GROUP_IDS_SET.clear();
		me = SignedIn.as("13800000061", "张律师");
		client = ContactsApi.addClient("13800000062", "王先生");
		// A group with an empty name, type 99, and both users as members. gi is the group every
		// test opens.
		gi = ChatApi.createGroup("", 99, me.uri, client.uri);
		EMChatManager.getInstance().login(me.uri, "pwd", null);
	}

	@After
	public void stop() {
		EMChatManager.getInstance().logout();
		Backend.stop();
	}

	/** The conversation list from the workbench, its first group tapped: the chat it opens. */
	private ChatActivity openChat(Intent extra) throws Exception {
		ChatHomeActivity home = ConversationListTest.openConversations();
		XListView list = home.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		Intent chat = null;
		// Rows before index 2 and the last row are never tapped. The loop stops at the first tap
		// whose intent names gi. If no row is tried, chat stays null and the assertion below
		// throws.
		for (int i = 2; i < adapter.getCount() - 1 && (chat == null || !gi.equals(chat.getStringExtra("groupId"))); i++) {
			list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i)); // the groups' order among equal times is free
			chat = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(gi, chat.getStringExtra("groupId"));
		if (extra != null) {
			// Extras such as a message to send are merged into the group's intent before the chat
			// is built, so the chat starts with them.
			chat.putExtras(extra);
		}
		ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		// An always-true condition, used only for the processing SignedIn.await does before it
		// checks.
		SignedIn.await(() -> true);
		return screen;
	}

	/** The row of the newest message, once it has arrived and is shown. */
	private static View lastRow(ChatActivity chat, int count) throws Exception {
		// Waits for exactly count rows, so callers pass the total they expect, not the newest
		// index.
		ListView list = chat.findViewById(R.id.list);
		SignedIn.await(() -> list.getAdapter().getCount() == count);
		return list.getAdapter().getView(count - 1, null, list);
	}

	private static String text(View row, int id) {
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}

	@Test
	public void aServiceCardIsUnpaidUntilTheClientPays() throws Exception {
		// A service card priced 500 is handed in under the message extra. The test then waits
		// until it appears among the group's stored messages.
		Intent card = new Intent().putExtra("message", LawyerServiceUtils.makeOtherServiceMessage("合同审查", 500f, 2, "其它服务"));
		ChatActivity chat = openChat(card);
		SignedIn.await(() -> !ChatApi.messages(gi).isEmpty());
		View row = lastRow(chat, 1);
		SignedIn.await(() -> "未购买".equals(text(row, R.id.row_sent_service_pay_status_tv)));
		assertEquals("未购买", text(row, R.id.row_sent_service_pay_status_tv));

		// The backend marks the card's message id, the mi in its ext, as paid. The chat is then
		// finished and opened anew.
		ChatApi.setPaid(ChatApi.messages(gi).get(0).getJSONObject("ext").getString("mi"));
		chat.finish();
		View again = lastRow(openChat(null), 1); // the card known unpaid is asked about again
		SignedIn.await(() -> "已购买".equals(text(again, R.id.row_sent_service_pay_status_tv)));
		assertEquals("已购买", text(again, R.id.row_sent_service_pay_status_tv));
	}

	@Test
	public void anExcelFileHandedToTheChatShowsItsSizeAndIsPostedToTheGroup() throws Exception {
		// Sent as a TXT message whose attributes carry the display name, the object name and the
		// Excel MIME type.
		EMMessage sheet = EMMessage.createSendMessage(EMMessage.Type.TXT); // a file that is neither Word nor PDF
		sheet.setAttribute("mt", 1);
		sheet.setAttribute("fn", "报价.xls");
		sheet.setAttribute("on", "a1b2c3_S300.xls");
		sheet.setAttribute("mm", Constant.MIME_EXCEL);
		sheet.addBody(new TextMessageBody("报价.xls"));
		ChatActivity chat = openChat(new Intent().putExtra("message", sheet));
		View row = lastRow(chat, 1);
		SignedIn.await(() -> !ChatApi.messages(gi).isEmpty());

		assertEquals(1, ChatApi.messages(gi).size());
		assertEquals("a1b2c3_S300.xls", ChatApi.messages(gi).get(0).getJSONObject("ext").getString("on"));
		// The only 300 in the message is the S300 in its object name, and the row is expected to
		// show 300 K.
		assertEquals("300 K", text(row, R.id.tv_svc_desc));
	}

	@Test
	public void payingACouponCardAddressedToMeAsksForAPayPasswordFirst() throws Exception {
		ChatActivity chat = openChat(null);
		// The client sends a card of mt 13 addressed to me, with amount 200 and af 50. No pay
		// password is set in this test.
		String mi = ChatApi.send(client.uri, gi, "优惠卡", new JSONObject().put("mt", 13).put("t", "1").put("du", me.uri)
				.put("n", "咨询优惠卡").put("c", "200").put("af", "50"));
		View row = lastRow(chat, 1);
		View pay = row.findViewById(R.id.tv_pay);
		// the payment state is asked, answered unpaid and kept
		SignedIn.await(() -> new MessageOrder().get(chat, me.uid, mi) != null);
		// -1 is the status stored for this card once the backend has answered it unpaid.
		assertEquals(-1, new MessageOrder().get(chat, me.uid, mi).getStatus());
		assertEquals(View.VISIBLE, pay.getVisibility());
		pay.performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		// With no pay password yet, the tap leads to the create-password screen instead of a
		// payment.
		assertEquals(CreatePayPwdActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aCouponCardIsPaidFromTheBalanceWithThePayPassword() throws Exception {
		// Both the backend and the cached user get a pay password, and 100 is recharged, all
		// before the chat opens.
		WalletApi.setPayPassword(me, Utility.encripher("123456"));
		AppContext.getCurrentUser().setPayPwd(1);
		WalletApi.recharged(me.uri, 100);
		ChatActivity chat = openChat(null);
		String mi = ChatApi.send(client.uri, gi, "优惠卡", new JSONObject().put("mt", 13).put("t", "1").put("du", me.uri)
				.put("n", "咨询优惠卡").put("c", "200").put("af", "50"));
		View pay = lastRow(chat, 1).findViewById(R.id.tv_pay);
		SignedIn.await(() -> new MessageOrder().get(chat, me.uid, mi) != null);
		pay.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pay_pwd_gpv)).setText("123456");
		dialog.findViewById(R.id.pay_pwd_ok_btn).performClick();
		// 100 − 50 = 50: the payment takes the card's af of 50, not its 200 amount.
		SignedIn.await(() -> WalletApi.balanceOf(me.uri) == 50);

		assertEquals(50, WalletApi.balanceOf(me.uri), 0);
		assertEquals(PaymentResultWaittingActivity.class.getName(),
				shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	/** A client's document in the chat, tapped: the viewer it opens. */
	private DocViewerActivity openDocument(ChatActivity chat) throws Exception {
		// The client posts a .doc holding one line of text. Tapping its row must open the document
		// viewer, which AppStart.launch then builds.
		ChatApi.sendDocument(client.uri, gi, "合同.doc", "劳动合同正文");
		lastRow(chat, 1).findViewById(R.id.lay_container).performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(DocViewerActivity.class.getName(), next.getComponent().getClassName());
		return (DocViewerActivity) AppStart.launch(next);
	}

	@Test
	public void aDocumentInTheChatOpensConvertedToHtml() throws Exception {
		DocViewerActivity viewer = openDocument(openChat(null));
		WebView page = viewer.findViewById(R.id.docViewer);
		SignedIn.await(() -> shadowOf(page).getLastLoadedUrl() != null);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith(".html"));
		// The loaded URL is a file URI. Its path is read as UTF-8 to find the document's text in
		// the converted HTML.
		String html = new String(Files.readAllBytes(new File(android.net.Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("劳动合同正文"));
	}

	@Test
	public void aDocumentIsForwardedToAnotherConversation() throws Exception {
		String other = ChatApi.createGroup("劳动仲裁", 99, me.uri, client.uri);
		DocViewerActivity viewer = openDocument(openChat(null));
		viewer.findViewById(R.id.tvForward).performClick();
		Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals(ChatAllGroupActivity.class.getName(), pick.getComponent().getClassName());
		Activity groups = Robolectric.buildActivity(ChatAllGroupActivity.class, pick).setup().get();
		ListView list = groups.findViewById(R.id.list);
		int row = -1;
		// Looks for the row of the group named 劳动仲裁; the last matching row wins. With no match,
		// row stays -1 and getView fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (GroupChatTest.textOf(list.getAdapter().getView(i, null, list)).contains("劳动仲裁")) {
				row = i;
			}
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The picker's result code and intent are handed to the viewer by hand, which then
		// forwards the document and shows its toast.
		shadowOf(viewer).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
		SignedIn.await(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject ext = ChatApi.messages(other).get(0).getJSONObject("ext");
		assertEquals("合同.doc", ext.getString("fn"));
		// The forwarded message keeps the display name and the original's object name, so both
		// messages refer to one stored file.
		assertEquals(ChatApi.messages(gi).get(0).getJSONObject("ext").getString("on"), ext.getString("on"));
	}

	@Test
	public void theGroupFilesListTheDocumentsSentAndOpenOne() throws Exception {
		ChatActivity chat = openChat(null);
		ChatApi.sendDocument(client.uri, gi, "合同.doc", "劳动合同正文");
		lastRow(chat, 1);
		ChatApi.sendText(client.uri, gi, "请查收");
		lastRow(chat, 2);
		((ViewGroup) chat.findViewById(R.id.actionbar_right_fl)).getChildAt(0).performClick();
		Activity members = AppStart.launch(shadowOf(chat).getNextStartedActivityForResult().intent);
		members.findViewById(R.id.tvFiles).performClick();
		Intent next = shadowOf(members).getNextStartedActivity();
		assertEquals(GroupDocActivity.class.getName(), next.getComponent().getClassName());
		Activity files = AppStart.launch(next);
		ListView list = files.findViewById(R.id.list);
		SignedIn.await(() -> list.getAdapter().getCount() > 0);

		// The text message sent after the document is not listed, so only the one file shows.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(GroupChatTest.textOf(list.getAdapter().getView(0, null, list)).contains("合同.doc"));
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(files).getNextStartedActivity();
		assertEquals(DocViewerActivity.class.getName(), open.getComponent().getClassName());
		// The viewer receives the object name, not the display name, under the name extra.
		assertEquals(ChatApi.messages(gi).get(0).getJSONObject("ext").getString("on"), open.getStringExtra("name"));
	}

	@Test
	public void tappingASendersAvatarOpensTheirContactPage() throws Exception {
		ChatActivity chat = openChat(null);
		ChatApi.sendText(client.uri, gi, "律师您好");
		lastRow(chat, 1).findViewById(R.id.iv_userhead).performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(ContactsOperationActivity.class.getName(), next.getComponent().getClassName());
		// The contact page is told it was opened from the chat and receives a ContactInfo carrying
		// the sender's uri.
		assertEquals("chat_activity", next.getStringExtra("from"));
		assertEquals(client.uri, ((ContactInfo) next.getSerializableExtra("ContactInfo")).getUsr_uri());
	}
}
