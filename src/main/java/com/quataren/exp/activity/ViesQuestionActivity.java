/*
 * Shows one question handed in through the launching intent and lets the current user claim it.
 * onCreate sets up the action bar, then initView, then initData; initData relies on initView
 * having first read the question field. A click from a certified user calls lockQuestion, which
 * sends a GET lock request. On success it builds a two-member chat group, adds it to
 * MainActivity's static group collections and opens the group chat. It returns RESULT_OK with
 * "isViesed" and "qid" extras when the claim succeeds or the question is already taken.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.config.AppConfig;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.data.NewQuestion;
import com.quataren.exp.helper.ITipHelper;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.Utils;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.data.MemberInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢答页面
 */
public class ViesQuestionActivity extends FragmentActivity {
	private NewQuestion question;

	private SimpleDraweeView imageView;

	private TextView tvName;

	private TextView tvTime;

	private TextView tvQuestionComtent;

	String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vies_question);
		initActionBar();
		initView();
		initData();

	}

	private void initData() {
		// The launching intent must carry a Serializable NewQuestion under "question"; without it
		// the field is null and this line throws.
		Log.v("get_question", question.toString());
		// 头像
		imageView.setImageURI(GstoneUtil.getHeadUri(question.getHeadPath()));
		// 昵称
		tvName.setText(question.getUser_name());
		// 时间
		tvTime.setText(Util.displayTime(question.getTimestamp()));
		// The content is prefixed with the Chinese label for "Q:" before display.
		tvQuestionComtent.setText("问：" + question.getContent());
	}

	private void initView() {
		// Every later step reads this copy, including both network callbacks, which also modify
		// its status.
		question = (NewQuestion) getIntent().getSerializableExtra("question");
		imageView = (SimpleDraweeView) findViewById(R.id.vies_question_civ);
		tvName = (TextView) findViewById(R.id.vies_question_name_tv);
		tvTime = (TextView) findViewById(R.id.vies_question_time_tv);
		tvQuestionComtent = (TextView) findViewById(R.id.vies_question_content);
		// Lets long question text scroll inside the TextView instead of being cut off.
		tvQuestionComtent.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		// Only status 0 wires the claim button; any other status leaves it disabled and labelled
		// as already claimed.
		if (question.status == 0) {
			findViewById(R.id.vies_question_btn).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// With no current user the click does nothing; an uncertified user is
							// sent to certification instead of claiming.
							AppUser auser = AppContext.getCurrentUser();
							if (auser != null) {
								if (!auser.isCertified()) {
									new ITipHelper().toCertify(ViesQuestionActivity.this);
								} else {
									lockQuestion(question.getQuestion_id());
								}
							}
						}
					});
		} else {
			TextView tv = (TextView) findViewById(R.id.vies_question_btn);
			tv.setText("已抢答");
			tv.setEnabled(false);
		}

		View layUser = findViewById(R.id.lay_user);
		layUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	private void initActionBar() {
		// 创建自定义actionbar
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);

			// Using Custom
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			// The inflated layout is sized MATCH_PARENT in both directions so it fills the whole
			// bar.
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv))
					.setText("问题详情");
		}
	}

	private void lockQuestion(final String qid) {
		// The question id is appended as the "qi" query parameter.
		String url = "http://api.example/exp/Lock.do?v=1.0.0&qi=" + qid;
		try {
			HttpManager.getInstance().get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						// The response carries a result code under "c" and a separate state under
						// "s"; the state is only consulted for the bounty check below.
						int code = json.getInt("c");
						int status = json.getInt("s");
						// Only code 1000 counts as a successful claim; any other code in a success
						// callback leaves the screen open with no feedback.
						if (code == 1000) {
							// The asker is stored as a buddy whose id is "u" plus the user id, the
							// same form used below for the member mid and the group owner.
							Utils.insertBuddyToDB(
									getApplicationContext(),
									"u" + question.getUsr_id(),
									question.getUser_name(),
									question.getHeadPath());

							// The chat group reuses the question id as its group id and is named
							// after the asker.
							ChatGroupInfo chatGroup = new ChatGroupInfo();
							chatGroup.setGroupId(String.valueOf(qid));
							chatGroup.setGroupName(question.getUser_name());
							chatGroup.setGroupType(1);

							// 新建群组,将成员信息放入member字段后，称为群成员可用的群组
							ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
							MemberInfo userMember = new MemberInfo();
							userMember.setHeadPath(question.getHeadPath());
							userMember.setMid("u" + question.getUsr_id());
							userMember.setName(question.getUser_name());
							userMember.setType(question.getType());
							MemberInfo currentMember = new MemberInfo();
							AppUser appUser = AppContext.getCurrentUser();
							currentMember.setHeadPath(appUser.getAvatarPath());
							currentMember.setMid(appUser.getUri());
							currentMember.setName(appUser.getName());
							currentMember.setType(appUser.getUserType());
							currentMember.setCertifiStatus(appUser.getAuthStatus());
							// The asker is added first and the current user second.
							memberList.add(userMember);
							memberList.add(currentMember);
							chatGroup.setAllMembers(memberList);
							chatGroup.convertMemberListToMembersJson();
							chatGroup.setExpertName(appUser.getName());
							chatGroup.setExpertId(appUser.getUid());
							chatGroup.setOwnerId("u" + question.getUsr_id());
							chatGroup.setGroupType(1);// 设置群组类型
							// Inserting at index 0 puts the new group first. Removing its id from
							// CHAT_GROUP_REMOVE_ID_SET keeps that set from still listing the group
							// that was just added.
							MainActivity.CHAT_GROUP_LIST.add(0, chatGroup);
							MainActivity.CHAT_GROUP_IDS_SET.add(chatGroup
									.getGroupId());
							MainActivity.CHAT_GROUP_REMOVE_ID_SET
									.remove(chatGroup.getGroupId());
							// Sets the stored "is_refresh_question" flag to true.
							AppConfig.setAppSettingBoolean(ViesQuestionActivity.this, "is_refresh_question",
									true);
							// 判断是否抢到锁屏问题
							if (question.getBounty() > 0
									&& String.valueOf(question.getBounty()) != null
									&& !String.valueOf(question.getBounty())
											.equals("0.0")
									&& status == 0) {
								// LockActivity opens only when the bounty is positive and the
								// server state "s" is 0. For example, a bounty of 5.0 with s = 0
								// opens it, while a bounty of 0 skips it.
								Intent intent = new Intent(ViesQuestionActivity.this, LockActivity.class);
								intent.putExtra("qid", String.valueOf(qid));
								intent.putExtra("owner", question.getUser_name());
								startActivity(intent);
							}
							// The group chat opens after any LockActivity start, and this screen
							// then finishes.
							IntentUtils.goGroupChatActivity(
									ViesQuestionActivity.this,
									String.valueOf(qid),
									question.getUser_name(), null, -1, true);
							final Intent data = new Intent();
							data.putExtra("isViesed", true);
							data.putExtra("qid", qid);
							// The caller receives the same extras here as in the 1011 failure
							// path, so it can treat the question as no longer open in both cases.
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int code, String description) {
					// Code 1011 means someone else claimed the question first. The user sees a
					// toast, the local question is marked status 1, and the screen closes with a
					// result. Other failure codes are ignored and the screen stays open.
					if (code == 1011) {
						ToastUtils.makeText(getApplicationContext(),
								"问题已被抢答，下次早点来哦！",
								Toast.LENGTH_SHORT);
						question.setStatus(1);
						final Intent data = new Intent();
						data.putExtra("isViesed", true);
						data.putExtra("qid", qid);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			}, true);
		} catch (Exception e) {
			// Exceptions thrown while sending the request are only printed, so the user gets no
			// message.
			e.printStackTrace();
		}

	}

}
