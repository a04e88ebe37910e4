/*
 * Lets the user view, edit, save and send a discount card (coupon) to members of a chat group.
 * onCreate builds the views, then starts two asynchronous GET requests: getCoupon fills the saved
 * card into both the read-only and the editable layouts, and getGroupInfo collects the members who
 * can receive it into memberList. The action-bar "edit/save" button switches between the two
 * layouts, and saving goes doSaveCoupon → checkIsNull → saveCoupon → update, which re-fetches the
 * card. The send and preview buttons turn the card into a chat message for the chosen members and
 * open the group chat.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.data.GroupMemberInfo;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.widget.CouponDialog;
import com.quataren.exp.widget.PayStyleDialog;
import com.quataren.exp.widget.VoucherDialog2;
import com.quataren.gstonechat.util.LawyerServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity that also listens for clicks on the end-time field, the tips icon and both
 * bottom buttons, dispatched by view id in onClick.
 */
public class RewardCardActivity extends Activity implements View.OnClickListener {
    private String groupId;//群组id
    private String name;//标题
    /**
     * cost, activate_fee, one_time and note are last set from the server in getCoupon, and the
     * send button reads them rather than the edit fields, so unsaved edits never reach that path.
     */
    private int cost;//服务金额
    private int activate_fee;//激活金额
    private int one_time;//单次折抵金额
    private String note;// 备注
    /**
     * Compared directly with System.currentTimeMillis() before sending, so it is treated as a
     * millisecond timestamp.
     */
    private long endtime;//优惠券到期时间
    /**
     * Flipped by the action-bar button, and reset to false by the preview dialog's "view more"; it
     * decides whether that button shows the edit layout or saves.
     */
    private boolean isEditable = false;

    /**
     * Current time in the GMT+8 zone; its year, month and monthDay give the date picker's starting
     * date.
     */
    private Time time;

    private ScrollView mScrollView;                                                     //主滑动区域
    private LinearLayout ll_editable, ll_uneditable;                                    //可编辑和不可编辑时的layout
    private TextView cardName, cardMoney, cardActive, cardEndTime, cardOneTimeMoney, cardNote;//展示界面各个字段
    private EditText cName, cMoney, cActive, cOneTimeMoney, cNote;                      //编辑界面各个字段
    private TextView cEndTime, right;                                                   //结束时间布局、右上角编辑
    private ImageView iv_tips;                                                          //激活费解释
    private Button btn_send_reward, btn_watch_reward;                                   //发送给客户按钮与查看以及编辑界面切换按钮

    private DatePicker datePicker;
    /**
     * Filled only by getGroupInfo, so it stays empty until that request succeeds; its size picks
     * the send path (none, one direct recipient, or a selection dialog).
     */
    private List<GroupMemberInfo> memberList = new ArrayList<GroupMemberInfo>();

    /**
     * Created on the main thread, so posted runnables run there and may touch views.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_card);

        // Group id from the launching intent; used for the member request and passed on when
        // opening the group chat.
        groupId = getIntent().getStringExtra("groupId");

        time = new Time("GMT+8");
        time.setToNow();

        // Views must be bound before the requests are started, because both success callbacks
        // write straight into them.
        initView();

        getCoupon();

        getGroupInfo();

        // Runs last; it also assigns right, which saveCoupon's success callback and the preview
        // dialog later change.
        initActionBar();
    }

    /**
     * 获取群组成员（排除自己和以e开头的成员）
     */
    private void getGroupInfo() {
        // 拼接url
        String url = Config.getGroupInfoUrl(groupId);
        // Any exception thrown while starting the request is only logged, leaving memberList
        // empty.
        try {
            HttpManager.getInstance().get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // A missing "mb" array gives null, and the loop guard then adds no
                        // members.
                        JSONArray jsonArray = json.optJSONArray("mb");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            GroupMemberInfo memberInfo = new GroupMemberInfo();
                            // Each array element is cast to JSONObject; a non-object element
                            // throws and stops the loop, keeping the members already added.
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String uri = obj.optString("i");
                            memberInfo.setName(obj.optString("n"));
                            memberInfo.setUri(uri);
                            memberInfo.setType(obj.optInt("t"));
                            // Skips the current user and any uri beginning with "e"; for example,
                            // of members "a1", "e7" and the user's own uri, only "a1" is kept.
                            // Members are appended, so a second call would add duplicates.
                            if (!AppContext.getCurrentUser().getUri().equals(uri) && !uri.startsWith("e")) {
                                memberList.add(memberInfo);
                            }
                        }
                        Log.v("memberList", memberList.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get方法获取优惠券信息
     */
    private void getCoupon() {
        // Fetches the card through a fixed URL with type t=1, the same type saveCoupon posts.
        String url = "http://api.example/exp/Coupon.do?v=1.0.0&t=1";
        try {
            HttpManager.getInstance().get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // optInt/optLong/optString give 0 or an empty string for absent keys, so a
                        // blank response still fills every view without throwing.
                        cost = json.optInt("ct");
                        activate_fee = json.optInt("af");
                        one_time = json.optInt("ot");
                        endtime = json.optLong("et");
                        name = json.optString("n");
                        note = json.optString("ne");
                        // The read-only views get display text (e.g. activate_fee 5 shows as
                        // "5元激活"), while the edit fields below get the bare numbers so they can be
                        // edited and parsed again.
                        cardName.setText(name);
                        cardMoney.setText(String.valueOf(cost));
                        cardActive.setText(activate_fee + "元激活");
                        // Both end-time views show the timestamp as a date string from
                        // Util.ts2Date; doSaveCoupon and the preview button parse that same text
                        // back with " 23:59:59" appended.
                        cardEndTime.setText(Util.ts2Date(endtime));
                        String str = "在下列事项中折抵服务费用,每次/件折扣不超过";
                        cardOneTimeMoney.setText(str + one_time + "元");
                        cardNote.setText(note);

                        cName.setText(name);
                        cMoney.setText(String.valueOf(cost));
                        cEndTime.setText(Util.ts2Date(endtime));
                        cActive.setText(String.valueOf(activate_fee));
                        cOneTimeMoney.setText(String.valueOf(one_time));
                        cNote.setText(note);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int code, String description) {
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化各布局
     */
    private void initView() {
        // Binds both layouts; which one is visible is switched only by the action-bar button,
        // saveCoupon's success callback and the preview dialog.
        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        ll_editable = (LinearLayout) findViewById(R.id.editable);
        ll_uneditable = (LinearLayout) findViewById(R.id.not_editable);

        cardName = (TextView) findViewById(R.id.tv_cardName);
        cardMoney = (TextView) findViewById(R.id.tv_cardMoney);
        cardActive = (TextView) findViewById(R.id.tv_cardActiveMoney);
        cardEndTime = (TextView) findViewById(R.id.tv_cardEndTime);
        cardOneTimeMoney = (TextView) findViewById(R.id.tv_oneTimeMoney);
        cardNote = (TextView) findViewById(R.id.tv_cardNote);

        cName = (EditText) findViewById(R.id.et_cardName);
        cMoney = (EditText) findViewById(R.id.et_cardMoney);
        cActive = (EditText) findViewById(R.id.et_cardActiveMoney);
        cEndTime = (TextView) findViewById(R.id.et_cardEndTime);
        cOneTimeMoney = (EditText) findViewById(R.id.et_oneTimeMoney);
        cNote = (EditText) findViewById(R.id.et_cardNote);

        Util.setPricePoint(cMoney);
        Util.setPricePoint(cActive);
        Util.setPricePoint(cOneTimeMoney);

        iv_tips = (ImageView) findViewById(R.id.iv_tips);

        btn_send_reward = (Button) findViewById(R.id.btn_send_introducing);
        btn_watch_reward = (Button) findViewById(R.id.btn_watch_introducing);

        // Lets the multi-line note field scroll inside the outer ScrollView and, on release,
        // scrolls the page down so the field stays in view.
        cNote.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // No break here on purpose: after scheduling the scroll, control falls into
                    // ACTION_CANCEL so the parent gets touch interception back.
                    case MotionEvent.ACTION_UP:
                        // 抬起后滚动到底部，然后与取消一样交还父布局的触摸拦截
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 500 ms after the finger lifts, giving the layout time to
                                // change (for example after the keyboard opens) before scrolling
                                // to the bottom.
                                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, 500);
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    // While dragging, the ScrollView is stopped from taking the gesture so the
                    // text field can scroll its own content.
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                // Returning false leaves the event to the EditText's normal handling (cursor,
                // focus, keyboard).
                return false;
            }
        });

        cEndTime.setOnClickListener(this);
        iv_tips.setOnClickListener(this);
        btn_send_reward.setOnClickListener(this);
        btn_watch_reward.setOnClickListener(this);
    }

    /**
     * Refreshes by fetching the card again; called after a successful save so the fields and views
     * show the saved values.
     */
    private void update() {
        getCoupon();
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            // A custom layout replaces the default home icon and title, filling the whole action
            // bar.
            View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
            android.app.ActionBar.LayoutParams layout =
                    new android.app.ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);
            actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView title = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            title.setText("开具优惠卡");
            // The right-hand text acts as the edit/save toggle; its label ("编辑" edit, "保存" save)
            // follows the current mode.
            right = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_right_tv);
            right.setVisibility(View.VISIBLE);
            right.setText("编辑");
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The flag is flipped before branching, so in the save branch it is already
                    // false; the layouts only go back to read-only in saveCoupon's success
                    // callback, and if validation fails the edit layout stays on screen.
                    isEditable = !isEditable;
                    if (isEditable) {
                        right.setText("保存");
                        ll_editable.setVisibility(View.VISIBLE);
                        ll_uneditable.setVisibility(View.GONE);
                        btn_watch_reward.setVisibility(View.VISIBLE);
                        btn_send_reward.setVisibility(View.GONE);
                    } else {
                        // true asks saveCoupon to show a toast and restore the read-only layout on
                        // success.
                        doSaveCoupon(true);
                    }
                }
            });
        }
    }

    /**
     * 检查各字段是否存在空
     */
    private boolean checkIsNull() {
        // Returns true when some field fails and a toast has been shown, false only when every
        // check passes; callers go on only on false.
        boolean isNull = true;
        String cardName = cName.getText().toString().trim();
        String cardMoney = cMoney.getText().toString().trim();
        String activeMoney = cActive.getText().toString().trim();
        String oneTimeMoney = cOneTimeMoney.getText().toString().trim();
        String cardEndTime = cEndTime.getText().toString().trim();
        String cardNote = cNote.getText().toString().trim();

        // Checks run in order and stop at the first failure, so only one toast appears. The regex
        // test comes before any Integer.parseInt: \d{0,9} permits at most 9 digits (at most
        // 999999999, below the int limit) and no sign or decimal point, so the parses that follow
        // cannot throw. An empty string passes the regex and is caught by the next empty-or-zero
        // tests; for example cost "100", fee "120" fails on fee exceeding cost.
        if (cardName.equals("") || cardName == null) {
            ToastUtils.makeText(getApplicationContext(), "名称不能为空", 0);
        } else if (!cardMoney.matches("\\d{0,9}") || !activeMoney.matches("\\d{0,9}") || !oneTimeMoney.matches("\\d{0,9}")) {
            ToastUtils.makeText(getApplicationContext(), "请输入正确金额", 0);
        } else if (cardMoney.equals("") || cardMoney == null || Integer.parseInt(cardMoney) == 0) {
            ToastUtils.makeText(getApplicationContext(), "服务金额不能为空或0", 0);
        } else if (activeMoney.equals("") || activeMoney == null || Integer.parseInt(activeMoney) == 0) {
            ToastUtils.makeText(getApplicationContext(), "激活金额不能为空或为0", 0);
        } else if (Integer.parseInt(activeMoney) > Integer.parseInt(cardMoney)) {
            ToastUtils.makeText(getApplicationContext(), "激活费用不能大于优惠卡总费用", 0);
        } else if (oneTimeMoney.equals("") || oneTimeMoney == null || Integer.parseInt(oneTimeMoney) == 0) {
            ToastUtils.makeText(getApplicationContext(), "单次折抵金额不能为空", 0);
        } else if (Integer.parseInt(oneTimeMoney) > Integer.parseInt(cardMoney)) {
            ToastUtils.makeText(getApplicationContext(), "每次折抵费用不能大于优惠卡总费用", 0);
        } else if (cardEndTime.equals("") || cardEndTime == null) {
            ToastUtils.makeText(getApplicationContext(), "单次折抵金额不能为空", 0);
        } else {
            isNull = false;
        }
        // The note is read but never checked, so an empty note is allowed.
        return isNull;
    }

    /**
     * 传参保存优惠券信息
     *
     * @param name
     * @param cost
     * @param fee
     * @param oneTime
     * @param end_time
     * @param note
     */
    private void saveCoupon(String name, String cost, String fee, String oneTime, long end_time, String note, final boolean isShow) {
        // Posts the card under the same type t=1 that getCoupon reads.
        String url = "http://api.example/exp/SaveCoupon.do?v=1.0.0";
        try {
            // Amounts are sent as the raw trimmed strings from the edit fields, and the end time
            // as the number built by doSaveCoupon.
            JSONObject params = new JSONObject();
            params.put("t", 1);
            params.put("n", name);
            params.put("c", cost);
            params.put("af", fee);
            params.put("ot", oneTime);
            params.put("et", end_time);
            params.put("ne", note);

            // isShow is also passed on to the HTTP call, so the save from the preview button runs
            // with it false.
            HttpManager.getInstance().post(this, url, params, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {

                    // Re-fetches the card on every success, so the server-side fields used by the
                    // send button hold the newly saved values.
                    update();

                    // Only the action-bar save shows the toast and returns to the read-only
                    // layout; the preview path switches layouts itself through the dialog's "view
                    // more".
                    if (isShow) {
                        ToastUtils.makeText(getApplicationContext(), "保存成功!", 0);

                        right.setText("编辑");
                        ll_editable.setVisibility(View.GONE);
                        ll_uneditable.setVisibility(View.VISIBLE);
                        btn_watch_reward.setVisibility(View.GONE);
                        btn_send_reward.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                }
            }, isShow);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tips:
                String content = "示例平台不鼓励免费的专业服务，优惠卡激活费至少为1元人民币。客户暂未支付激活费的，不影响您将其作为客户管理和相互之间的沟通";
                // Shows the activation-fee explanation in a PayStyleDialog.
                new PayStyleDialog(this, R.style.PayStyleDialog, content, false).show();
                break;
            case R.id.et_cardEndTime:

                CustomerDatePickerDialog datePickerDialog = new CustomerDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    //日期选择器的监听器
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // DatePicker months start at 0, so 1 is added: choosing March (monthOfYear
                        // 2), day 5 writes "…-3-5", without leading zeros.
                        cEndTime.setText(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth));
                    }
                }, time.year, time.month, time.monthDay);

                datePicker = datePickerDialog.getDatePicker();
                // The minimum is one second before now, which stops earlier days from being picked
                // while today stays selectable.
                datePicker.setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
                break;
            case R.id.btn_send_introducing:
                // Uses the last values loaded from the server, so a card whose saved end time has
                // passed must be edited and saved before it can be sent.
                if (endtime <= System.currentTimeMillis()) {
                    ToastUtils.makeText(getApplicationContext(), "时间已过期,请编辑后重新发送", 0);
                } else {
                    // With several eligible members the user picks recipients in a dialog; with
                    // exactly one the message goes straight to that member.
                    if (memberList.size() > 1) {
                        final VoucherDialog2 dialog = new VoucherDialog2(this, memberList);
                        dialog.show();
                        dialog.setClicklistener2(new VoucherDialog2.ClickListenerInterface2() {
                            @Override
                            public void doConfirm() {
                                // Builds one coupon message for each checked member and opens the
                                // group chat with it, then finishes the activity.
                                for (int i = 0; i < memberList.size(); i++) {
                                    GroupMemberInfo info = memberList.get(i);
                                    if (info.isChecked()) {
                                        String destUri = info.getUri();

                                        EMMessage message = LawyerServiceUtils
                                                .makeCouponMessage(RewardCardActivity.this, destUri, name, cost, activate_fee,
                                                        one_time,
                                                        endtime, note);

                                        // 跳转到聊天窗口
                                        IntentUtils.goGroupChatActivity(RewardCardActivity.this, groupId, message);
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void doCancel() {
                                dialog.dismiss();
                            }
                        });
                    } else if (memberList.size() == 1) {
                        // Only one eligible member, so no dialog is needed.
                        String destUri = memberList.get(0).getUri();

                        EMMessage message = LawyerServiceUtils
                                .makeCouponMessage(RewardCardActivity.this, destUri, name, cost, activate_fee,
                                        one_time,
                                        endtime, note);

                        // 跳转到聊天窗口
                        IntentUtils.goGroupChatActivity(RewardCardActivity.this, groupId, message);
                        finish();
                    } else {
                        // Reached when memberList is empty, either because the group has no other
                        // eligible member or because the member request has not yet succeeded.
                        ToastUtils.makeText(getApplicationContext(), "该群组没有可接受优惠卡的对象", 0);
                    }
                }
                break;
            case R.id.btn_watch_introducing:

                // Preview sends what is currently typed in the edit fields rather than the stored
                // server values.
                String mName = cName.getText().toString().trim();
                String mCost = cMoney.getText().toString().trim();
                String mActive = cActive.getText().toString().trim();
                String mPerMoney = cOneTimeMoney.getText().toString().trim();
                String mEndTime = cEndTime.getText().toString().trim();
                final String mNote = cNote.getText().toString().trim();

                // The chosen date counts until 23:59:59 of that day, so picking today is still
                // valid until midnight; an earlier end time stops the preview.
                if (Long.parseLong(Util.date2TimeStamp(mEndTime + " 23:59:59", "yyyy-MM-dd HH:mm:ss")) <= System.currentTimeMillis()) {
                    ToastUtils.makeText(getApplicationContext(), "时间已过期,请编辑后重新发送", 0);
                } else {
                    // This quick emptiness check comes first; checkIsNull then runs the full rule
                    // set and shows its own toast.
                    if (mName == null || mName.equals("")
                            || mCost == null || mCost.equals("")
                            || mActive == null || mActive.equals("")
                            || mPerMoney == null || mPerMoney.equals("")) {
                        ToastUtils.makeText(getApplicationContext(), "输入不能为空", 0);
                    } else if (!checkIsNull()) {
                        //保存
                        doSaveCoupon(false);

                        //弹出界面
                        final CouponDialog vDialog = new CouponDialog(RewardCardActivity.this, mName, mCost, mActive, mEndTime);
                        // The dialog opens at once, without waiting for the save request sent just
                        // before it to finish.
                        vDialog.show();

                        // Copies into final locals so the nested anonymous listeners can capture
                        // the values.
                        final String finalMName = mName;
                        final String finalMCost = mCost;
                        final String finalMActive = mActive;
                        final String finalMPerMoney = mPerMoney;
                        final String finalMEndTime = mEndTime;
                        final String finalMNote = mNote;
                        vDialog.setClicklistener(new CouponDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                vDialog.dismiss();
                                // Same recipient logic as the send button, but the message is
                                // built from the typed strings parsed to numbers; checkIsNull has
                                // already limited them to at most 9 digits.
                                if (memberList.size() > 1) {
                                    final VoucherDialog2 dialog = new VoucherDialog2(RewardCardActivity.this, memberList);
                                    dialog.show();
                                    dialog.setClicklistener2(new VoucherDialog2.ClickListenerInterface2() {
                                        @Override
                                        public void doConfirm() {
                                            for (int i = 0; i < memberList.size(); i++) {
                                                GroupMemberInfo info = memberList.get(i);
                                                if (info.isChecked()) {
                                                    String destUri = info.getUri();

                                                    // The end time is parsed the same way as above, with
                                                    // the time of day set to 23:59:59.
                                                    EMMessage message = LawyerServiceUtils
                                                            .makeCouponMessage(RewardCardActivity.this, destUri, finalMName, Integer.parseInt(finalMCost), Integer.parseInt(finalMActive),
                                                                    Integer.parseInt(finalMPerMoney),
                                                                    Long.parseLong(Util.date2TimeStamp(finalMEndTime + " 23:59:59", "yyyy-MM-dd HH:mm:ss")), finalMNote);

                                                    // 跳转到聊天窗口
                                                    IntentUtils.goGroupChatActivity(RewardCardActivity.this, groupId, message);
                                                    finish();
                                                }
                                            }
                                        }

                                        @Override
                                        public void doCancel() {

                                            dialog.dismiss();
                                        }
                                    });
                                } else if (memberList.size() == 1) {
                                    // Only one eligible member, so the message is built and the
                                    // chat opened without asking for recipients.
                                    String destUri = memberList.get(0).getUri();

                                    EMMessage message = LawyerServiceUtils
                                            .makeCouponMessage(RewardCardActivity.this, destUri, finalMName, Integer.parseInt(finalMCost), Integer.parseInt(finalMActive),
                                                    Integer.parseInt(finalMPerMoney),
                                                    Long.parseLong(Util.date2TimeStamp(finalMEndTime + " 23:59:59", "yyyy-MM-dd HH:mm:ss")), finalMNote);

                                    // 跳转到聊天窗口
                                    IntentUtils.goGroupChatActivity(RewardCardActivity.this, groupId, message);
                                    finish();
                                } else {
                                    ToastUtils.makeText(getApplicationContext(), "该群组没有可接受优惠卡的对象", 0);
                                }
                            }

                            @Override
                            public void doCancel() {

                                // Cancel only closes the preview; the card saved just before stays
                                // saved and the edit layout stays visible.
                                vDialog.dismiss();
                            }

                            @Override
                            public void doViewmore() {

                                // "View more" returns to the read-only layout and clears
                                // isEditable itself, because the save started with isShow false
                                // does not change the layout.
                                vDialog.dismiss();

                                right.setText("编辑");
                                ll_editable.setVisibility(View.GONE);
                                ll_uneditable.setVisibility(View.VISIBLE);
                                btn_watch_reward.setVisibility(View.GONE);
                                btn_send_reward.setVisibility(View.VISIBLE);
                                isEditable = false;
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the edit fields and saves them only when checkIsNull reports every field valid; isShow
     * is passed through to saveCoupon.
     */
    private void doSaveCoupon(Boolean isShow) {

        String name = cName.getText().toString().trim();
        String cost = cMoney.getText().toString().trim();
        String fee = cActive.getText().toString().trim();
        String oneTime = cOneTimeMoney.getText().toString().trim();
        String endTime = cEndTime.getText().toString().trim();
        String note = cNote.getText().toString().trim();

        // The end-date text gets " 23:59:59" and becomes a timestamp string before validation
        // runs; Long.parseLong runs on it only after checkIsNull passes.
        String endtime = Util.date2TimeStamp(endTime + " 23:59:59", "yyyy-MM-dd HH:mm:ss");

        if (!checkIsNull()) {
            saveCoupon(
                    name,
                    cost,
                    fee,
                    oneTime,
                    Long.parseLong(endtime),
                    note,
                    isShow);
        }
    }

    // 自定义类继承DatePickerDialog
    class CustomerDatePickerDialog extends DatePickerDialog {
        /**
         * Passes the starting date straight to DatePickerDialog; the only added behaviour is the
         * title update below.
         */
        public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);

        }

        /**
         * Keeps the dialog title equal to the chosen date in year-month-day form, adding 1 to the
         * 0-based month as onDateSet does.
         */
        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            //Date选择变化时动态修改标题
            setTitle(year + "-" + (month + 1) + "-" + day);
        }
    }
}
