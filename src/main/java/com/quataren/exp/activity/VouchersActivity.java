/*
 * Lets a user view, edit and send a voucher (amount, expiry date, usage note) to members of a chat
 * group. On create it fetches the stored voucher into both the read-only views and the editor, and
 * it separately loads the group's member list. Both requests are asynchronous, so the voucher
 * fields and memberList keep their defaults until their callbacks run. The action-bar text toggles
 * between the read-only and editable layouts and saves when leaving edit mode; a save posts the
 * editor values and then fetches the voucher again, so the shown fields follow the server. Sending
 * builds a voucher chat message for one member and hands it to the group chat screen before this
 * screen finishes.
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quataren.exp.widget.PayStyleDialog;
import com.quataren.exp.widget.VoucherDialog;
import com.quataren.exp.widget.VoucherDialog2;
import com.quataren.gstonechat.util.LawyerServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VouchersActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_uneditable, ll_editable;
	private TextView tv_voucher_cost, tv_enddate, tv_voucher_note;
	private EditText et_voucher_money, et_usr_range;
	private Button btn_send_vouchers, btn_watch_voucher;
	/**
	 * cost, endtime and note hold the last voucher fetched by getCoupon, and the send button sends
	 * these values rather than the editor contents. endtime is compared with
	 * System.currentTimeMillis, so it is read as milliseconds.
	 */
	private int cost;
	private long endtime;
	private String note,str_voucher_money,str_note,str_endDate;
	private ImageView iv_tips;
	private TextView voucher_endDate;
	private DatePicker datePicker;
	/**
	 * True while the editable layout is shown. The action-bar text flips it, and the preview
	 * dialog's view-more action resets it to false.
	 */
	private boolean isEditable = false;
	private ScrollView mScrollView;
	TextView right;
	ListView list;
	Handler mHandler = new Handler();
	private String groupId;
	/**
	 * Filled only by getGroupInfo's callback. Who receives a voucher depends on its size: none,
	 * exactly one, or several.
	 */
	private List<GroupMemberInfo> memberList = new ArrayList<GroupMemberInfo>();
	private Time time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers);
		groupId = getIntent().getStringExtra("groupId");
		// Current time in the GMT+8 zone. It is used only as the date picker's initial day.
		time = new Time("GMT+8");
		time.setToNow();
		// Both requests are started before the views are bound; their results arrive later through
		// callbacks.
		getCoupon();
		getGroupInfo();
		initView();
		initActionBar();
	}

	private void getGroupInfo() {
		String url = Config.getGroupInfoUrl(groupId);
		try {
			HttpManager.getInstance().get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {

						// Each entry in "mb" carries a name "n", a uri "i" and a type "t".
						JSONArray jsonArray = json.optJSONArray("mb");
						for (int i = 0; i < jsonArray.length(); i++) {
							GroupMemberInfo memberInfo = new GroupMemberInfo();
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String uri = obj.optString("i");
							memberInfo.setName(obj.optString("n"));
							memberInfo.setUri(uri);
							memberInfo.setType(obj.optInt("t"));
							 // The nested if is this if's whole body, so the current user's own
							 // entry is never added. Among the other entries, uris starting with
							 // "e" are skipped and the rest are appended.
							 if(!AppContext.getCurrentUser().getUri().equals(uri))
							if (uri.startsWith("e")) {
								continue;
							} else
								memberList.add(memberInfo);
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
	// 重新获取优惠卷数据
		 private void update(){
		  // Fetches the voucher again so the fields and views show what the server now holds.
		  getCoupon();
		}
		  
		  //保存优惠卷到服务器
		  private void saveCoupon(final String cost , final long endTime , final String note,final  boolean isShow){
				// Posts the voucher with a fixed t=2, the amount text as "c", the end timestamp as
				// "et" and the note as "ne". On success it refreshes the voucher, and only when
				// isShow is set does it also show a toast and return the screen to read-only mode.
				String url = "https://voucher-api.example/exp/SaveCoupon.do?v=1.0.0";
				try {
						JSONObject params = new JSONObject();
						params.put("t", 2);
						params.put("c", cost);
						params.put("et", endTime);
						params.put("ne", note);	
							HttpManager.getInstance().post(this, url, params, new IJSONCallback() {

								@Override
								public void onSuccess(JSONObject json) {
								// This refresh updates cost, endtime and note, which the send
								// button later uses.
								update();
								// Only the action-bar save passes true. The preview path passes
								// false, so its dialog keeps control of the layout.
								if(isShow==true){
									ToastUtils.makeText(getApplicationContext(), "保存成功!", 0);
									right.setText("编辑");
									ll_editable.setVisibility(View.GONE);
									ll_uneditable.setVisibility(View.VISIBLE);
									btn_watch_voucher.setVisibility(View.GONE);
									btn_send_vouchers.setVisibility(View.VISIBLE);
									}
								
								}

								@Override
								public void onFailure(int code, String description) {

								}
							},isShow);

						} catch (Exception e) {
							e.printStackTrace();
						}
		  }

	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		ll_uneditable = (LinearLayout) findViewById(R.id.not_editable);
		ll_editable = (LinearLayout) findViewById(R.id.editable);
		tv_voucher_cost = (TextView) findViewById(R.id.tv_voucher_cost);
		tv_enddate = (TextView) findViewById(R.id.tv_enddate);
		tv_voucher_note = (TextView) findViewById(R.id.tv_voucher_note);
		et_voucher_money = (EditText) findViewById(R.id.et_voucher_money);
		Util.setPricePoint(et_voucher_money);
		et_usr_range = (EditText) findViewById(R.id.et_use_range);
		// Lets the multi-line note field scroll its own text while it sits inside the ScrollView.
		et_usr_range.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// While a finger drags, the parent is told not to intercept, so the gesture
					// scrolls the note instead of the page.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					// After the finger lifts, the page scrolls to its bottom half a second later.
					// There is no break, so this case falls through and releases the intercept
					// block just as a cancel does.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 500);
				case MotionEvent.ACTION_CANCEL:
					view.getParent().requestDisallowInterceptTouchEvent(false);
					break;

				}
				// Returning false leaves the event to the EditText's own handling as well.
				return false;
			}
		});

		btn_send_vouchers = (Button) findViewById(R.id.btn_send_vouchers);
		btn_watch_voucher = (Button) findViewById(R.id.btn_watch_vouchers);
		iv_tips = (ImageView) findViewById(R.id.iv_tips);
		voucher_endDate = (TextView) findViewById(R.id.tv_voucher_endDate);
		btn_send_vouchers.setOnClickListener(this);
		btn_watch_voucher.setOnClickListener(this);
		iv_tips.setOnClickListener(this);
		voucher_endDate.setOnClickListener(this);
	}
	/**
	 * 获取服务器的优惠卷数据并显示
	 */

	private void getCoupon() {
		// Loads the stored voucher (t=2) and writes "ct", "et" and "ne" into both the read-only
		// views and the editor, so edit mode starts from the saved values. When a key is missing,
		// optInt and optLong yield 0 and optString yields an empty string.
		String url = "https://voucher-api.example/exp/Coupon.do?v=1.0.0&t=2";
		try {
			HttpManager.getInstance().get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						cost = json.optInt("ct");
						endtime = json.optLong("et");
						note = json.optString("ne");
						tv_voucher_cost.setText(cost + "");
						et_voucher_money.setText(cost + "");
						// The same formatted text goes into both date views. doSaveCoupon later
						// parses the editor's copy as yyyy-MM-dd.
						String endTime = Util.ts2Date(String.valueOf(endtime));
						tv_enddate.setText(endTime);
						voucher_endDate.setText(endTime);
						tv_voucher_note.setText(note);
						et_usr_range.setText(note);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int code, String description) {

				}
			},false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置标题actionBar
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		// If the theme has no action bar, nothing is set up and the right field stays null.
		if (null == actionBar) {
			return;
		}
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionBarLayout = inflater.inflate(
				R.layout.actionbar_my_custom, null);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(actionBarLayout, layout);
		View VUp = actionBarLayout
				.findViewById(R.id.actionbar_custom_back);
		VUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VouchersActivity.this.finish();

			}
		});
		TextView title = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_custom_tv);
		title.setText("开具代金券");
		right = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_custom_right_tv);
		right.setVisibility(View.VISIBLE);
		// 点击"编辑" 时 显示可编辑信息
		right.setText("编辑");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap flips the mode. Entering shows the editor and the preview button;
				// leaving calls doSaveCoupon(true), whose success callback switches the views back
				// to read-only.
				isEditable = !isEditable;

				if (isEditable) {
					// 编辑状态
					right.setText("保存");
					ll_editable.setVisibility(View.VISIBLE);
					ll_uneditable.setVisibility(View.GONE);
					btn_watch_voucher.setVisibility(View.VISIBLE);
					btn_send_vouchers.setVisibility(View.GONE);
				} else {
					doSaveCoupon(true);
					
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tips: {
			String str = "您可以向客户端发出代金券，用于一次性折抵您的服务收费，相关条款、条件由您设置";
			PayStyleDialog dialog = new PayStyleDialog(this,
					R.style.PayStyleDialog, str, false);
			dialog.show();
			break;
		}

		// Opens a date picker at today's GMT+8 date. The chosen day is written as year-month-day
		// without zero padding, and the month index gets one added because DatePicker months start
		// at 0, so index 2 is shown as 3.
		case R.id.tv_voucher_endDate:
			// 弹出DatePickerDialog
			CustomerDatePickerDialog datePickerDialog = new CustomerDatePickerDialog(
					this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							voucher_endDate.setText(String.valueOf(year) + "-"
									+ String.valueOf(monthOfYear + 1) + "-"
									+ String.valueOf(dayOfMonth));
						}

					}, time.year, time.month, time.monthDay);
			datePicker = datePickerDialog.getDatePicker();
			// Earlier days cannot be chosen.
			datePicker.setMinDate(System.currentTimeMillis() - 1000);
			datePickerDialog.show();
			break;

		case R.id.btn_send_vouchers:
			// This check uses the fetched endtime, so unsaved editor changes have no effect on it.
			// An endtime of 0, as left when no voucher was fetched, counts as expired.
			if(endtime <= System.currentTimeMillis()){
				ToastUtils.makeText(
						getApplicationContext(), "时间已过期,请编辑后重新发送", Toast.LENGTH_SHORT);
				break;
			}
			// 弹出"选择对象"对话框
			if (memberList.size() > 1) {
				final VoucherDialog2 dialog = new VoucherDialog2(this, memberList);
				dialog.show();
				dialog.setClicklistener2(new VoucherDialog2.ClickListenerInterface2() {
					@Override
					public void doConfirm() {
						
						// Only the first checked member gets a message, because break stops the
						// loop there. If no member is checked, nothing is sent.
						for (int i = 0; i < memberList.size(); i++) {
							GroupMemberInfo info = memberList.get(i);
							if (info.isChecked()) {

								String destUri = info.getUri();
								EMMessage message = LawyerServiceUtils
										.makeVoucherMessage(VouchersActivity.this,destUri, cost, endtime, note);
								// 如果endtime = 0 或者当前时间大于endtime 提示过期

								if(endtime <= System.currentTimeMillis()){
									ToastUtils.makeText(
											getApplicationContext(), "时间已过期", Toast.LENGTH_SHORT);
								}else{
									IntentUtils.goGroupChatActivity(
											VouchersActivity.this,
											groupId, message);
									finish();
								}
								break;
							} else {
								continue;
							}
						}

					}

					public void doCancel() {
						dialog.dismiss();
					}
				});
			} else if (memberList.size() == 1) {

				String destUri = memberList.get(0).getUri();
				EMMessage message = LawyerServiceUtils.makeVoucherMessage(VouchersActivity.this,
						destUri, cost, endtime, note);
				IntentUtils.goGroupChatActivity(VouchersActivity.this,
						groupId, message);
				finish();
			} else {
				ToastUtils.makeText(getApplicationContext(),
						"该群组没有可接受优惠卡的对象", Toast.LENGTH_SHORT);
			}

			break;
		case R.id.btn_watch_vouchers:
			// Preview path: these values are read from the editor, not from the fetched fields.
			String mCost = et_voucher_money.getText().toString().trim();
			String mEndTime = voucher_endDate.getText().toString().trim();
			String mNote = et_usr_range.getText().toString().trim();
			// The chosen day is extended to 23:59:59, so the voucher stays valid through its whole
			// end date. The result is parsed as a long and compared in milliseconds.
			String mendTime = Util.date2TimeStamp(mEndTime + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
			 if(Long.parseLong(mendTime) <= System.currentTimeMillis()){
				ToastUtils.makeText(getApplicationContext(), "时间已过期,请编辑后重新发送", Toast.LENGTH_SHORT);
				break;
			 }else{
			// An empty amount stops the flow here with only a toast.
			if (mCost.equals("")) {
				ToastUtils.makeText(getApplicationContext(), "请输入金额",
						Toast.LENGTH_SHORT);
				
			} else {
				// Saves in the background (no toast, no mode change) and then shows the preview
				// with the editor values.
				doSaveCoupon(false);
				 final VoucherDialog vDialog = new VoucherDialog(this, mCost, mEndTime,
						mNote);
				vDialog.show();
				vDialog.setClicklistener(new VoucherDialog.ClickListenerInterface() {
					
					@Override
					public void doViewmore() {
						// Closes the preview and returns to read-only mode, setting isEditable
						// back to false to match.
						vDialog.dismiss();
						right.setText("编辑");
						ll_editable.setVisibility(View.GONE);
						ll_uneditable.setVisibility(View.VISIBLE);
						btn_watch_voucher.setVisibility(View.GONE);
						btn_send_vouchers.setVisibility(View.VISIBLE);
						isEditable = false;
						
					}
					
					@Override
					public void doConfirm() {
						// Sends the editor values that were just previewed, not the fetched
						// fields.
						vDialog.dismiss();
						if (memberList.size() > 1) {
							final VoucherDialog2 dialog = new VoucherDialog2(VouchersActivity.this, memberList);
							dialog.show();
							dialog.setClicklistener2(new VoucherDialog2.ClickListenerInterface2() {
								@Override
								public void doConfirm() {				
									System.out.println(mEndTime);
									for (int i = 0; i < memberList.size(); i++) {
										GroupMemberInfo info = memberList.get(i);
										if (info.isChecked()) {
											String destUri = info.getUri();
											// The amount is truncated to whole units, so "12.5"
											// becomes 12.
											int c =(int) Double.parseDouble(mCost); 
										    // The expiry is recomputed as the end of the chosen
										    // day, in milliseconds.
										    String str = Util.date2TimeStamp(mEndTime + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
										    long t =Long.parseLong(str);					    
											EMMessage message = LawyerServiceUtils
													.makeVoucherMessage(VouchersActivity.this,destUri, c, t , mNote);
											IntentUtils.goGroupChatActivity(
													VouchersActivity.this,
													groupId, message);
											finish();
											break;
										} else {
											continue;
										}
									}
									
								}

								public void doCancel() {
									dialog.dismiss();
								}
							});
						} else if (memberList.size() == 1) {

							// A single member is sent to directly, with no selection dialog.
							String destUri = memberList.get(0).getUri();		
							int c =(int) Double.parseDouble(mCost); 
						    String str = Util.date2TimeStamp(mEndTime + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
						    long t =Long.parseLong(str);					    
							EMMessage message = LawyerServiceUtils.makeVoucherMessage(VouchersActivity.this,
									destUri, c, t, mNote);
														
							IntentUtils.goGroupChatActivity(VouchersActivity.this,
									groupId, message);
							finish();
					
						} else {
							ToastUtils.makeText(getApplicationContext(),
									"该群组没有可接受优惠卡的对象", Toast.LENGTH_SHORT);
						}
						
					}

					@Override
					public void doCancel() {
						vDialog.dismiss();
					}
				});
				
			}
		}
			break;
		}

	}

	/**
	 * A date picker dialog whose title follows the current selection as year-month-day.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		// 当Dialog中的DatePiker的值改变时，会回调这个方法
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// month + 1 because the picker's months start at 0.
			setTitle(year + "-" + (month + 1) + "-" + day);
		}
	}
	
	/**
	 * Reads the amount, note and end date from the editor and saves them unless the amount or the
	 * date is empty. isShow is passed on and decides whether a successful save shows a toast and
	 * switches to read-only mode.
	 */
	private void doSaveCoupon(Boolean isShow){
		str_voucher_money = et_voucher_money.getText().toString().trim();
		str_note = et_usr_range.getText().toString().trim();
		str_endDate =voucher_endDate.getText().toString().trim();
		// The date is converted before the empty check, but the result is only used when both the
		// amount and the date are filled.
		String endtime = Util.date2TimeStamp(str_endDate + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
		if (str_voucher_money.equals("") || str_endDate.equals("")) {
			ToastUtils.makeText(getApplicationContext(),
					"请输入金额和日期", Toast.LENGTH_SHORT);
		} else {
			saveCoupon(str_voucher_money, Long.parseLong(endtime), str_note,isShow);
		}
	}
}
