/*
 * An Android screen for writing a bid on a tender. The tender's id, title and time arrive as
 * intent extras. When a bid id is also passed, the existing bid is fetched and the form is filled
 * from it. Saving first checks that the four text fields are filled in, copying them into fields
 * that saveBid then posts. A successful save stores the bid id the server returns. In send mode, a
 * confirmation dialog is shown through the Handler, and pubBid then sends that id. Results from
 * the document picker and the QR scanner come back through onActivityResult, keyed by the
 * request-code constants.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.StringUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.common.config.Config;

import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class BidBookActivity extends Activity implements OnClickListener {
	private EditText mEtName, mEtUnit, mEtTotalPrice, mEtPrepayment;
	private CheckBox mCbSupervise, mCbPay;
	private TextView mTvTitle, mTvTime, mTvButtonSupervise, mTvLook;
	private TextView cleanFile, resetFile;
	private LinearLayout operationFile;
	// Request codes 1, 2 and 3 are distinct, so onActivityResult can tell which started screen has
	// returned.
	private static final int QR_SCAN_REQUEST = 1;
	private static final int LOGIN_WEB_REQUEST = 3;
    private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	private Context context;
	private LinearLayout save, send;
	private ImageView image;
	private static final int BIDDOCUMENT = 2;
	// title and time are copied from the intent. name, unit, price and pay hold the form text
	// captured by confirmBidBook. document holds the picker's "on" result, and null means no file
	// is attached.
	private String title, time, name, unit, price, pay, document;
	// -1 means the extra was absent. For bidId, -1 also means the bid has not been saved yet.
	private int tenderId, bidId;
	// isPay picks the pt value sent (true gives 2). isSave chooses between a toast and the send
	// dialog after a save. isSuccess is true once a bid id exists, and it unlocks the QR scan.
	private boolean isPay, isSave, isSuccess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_book);
		context = this;
        // Inflated with a null parent, which is why InflateParams is suppressed on the class.
        actionBarLayout =  (ViewGroup) getLayoutInflater().inflate(R.layout.bid_book_ationbar, null);
        actionBar = getActionBar();
    	actionBar.setDisplayShowHomeEnabled(false);
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setDisplayShowCustomEnabled(true);
    	actionBar.setCustomView(actionBarLayout);
    	// Closes the screen without saving anything.
    	actionBarLayout.findViewById(R.id.ll_bid_book_right).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	image = (ImageView) actionBarLayout.findViewById(R.id.iv_bid_book_web);
    	image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isSuccess) {
					goQRScanActivity();
				}else {
					ToastUtils.makeText(context,"发送或保存方案后才能查看网页版" , 1);
				}
			}
		});
		// initView must run first, because getTitleData and the bid loader write into the views it
		// looks up.
		initView();
		getTitleData();
	}
	private void getTitleData() {
		// The whole header is skipped without a tenderId. bidId is read only inside this branch,
		// so reopening an existing bid needs both extras.
		tenderId = getIntent().getIntExtra("tenderId", -1);
		if (tenderId != -1) {
			title = getIntent().getStringExtra("title");
			mTvTitle.setText(title);
			mTvTitle.getPaint().setFakeBoldText(true);
			time = getIntent().getStringExtra("time");
			mTvTime.setText(time);
			bidId = getIntent().getIntExtra("bidId", -1);
			if (bidId != -1) {
				isSuccess = true;
				getBidderData();
			}
		}

	}

	// Fetches an existing bid and fills the form from it. The failure callback is empty, so on
	// failure the form stays blank.
	private void getBidderData() {
		String url = "https://bid-server.example/exp/BidDetail.do?v=1.0.0";
		// For example, bidId 42 gives "...BidDetail.do?v=1.0.0&bi=42".
		url += "&bi=" + bidId;
		try {
			HttpManager.getInstance().get(context, url, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					String name = json.optString("bn");
					String unit = json.optString("cn");
	                // The amounts are read as numbers and shown as floats, so an amount of 500
	                // appears as "500.0".
	                float od = (float) json.optDouble("o", 0);
	                float pp = (float) json.optDouble("pp", 0);
					// optInt returns 0 when "pt" is missing. Only 1 selects the supervise box;
					// every other value, 0 included, selects the pay box, matching the 1/2 values
					// saveBid sends.
					int pt = json.optInt("pt");
					mEtName.setText(name);
					mEtUnit.setText(unit);
					mEtTotalPrice.setText(String.valueOf(od));
					mEtPrepayment.setText(String.valueOf(pp));
					if (pt == 1) {
						mCbSupervise.setChecked(true);
						mCbPay.setChecked(false);
						isPay = false;
					}else  {
						mCbPay.setChecked(true);
						mCbSupervise.setChecked(false);
						isPay = true;
					}
				}
				
				@Override
				public void onFailure(int code, String description) {
					
				}
			},true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// The scan result comes back to onActivityResult under QR_SCAN_REQUEST.
	private void goQRScanActivity() {
		Intent intent = new Intent(this,MipcaActivityCapture.class);
		startActivityForResult(intent, QR_SCAN_REQUEST);
	}
	// Passes the scanned code, type 3 and the bid id as a string to the web login screen.
	private void goWebLoginActivity(String QRString ) {
		Intent intent = new Intent(this,LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		intent.putExtra("type", 3);
		intent.putExtra("value", String.valueOf(bidId));
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}
	// Posts the scanned code under "si". The web login screen opens only after the server accepts
	// it.
	private void finishScan(final String QRString) {
		try {
			String url = Config.getScanFinishUrl();
			
			JSONObject request = new JSONObject();
			request.put("si", QRString);
			HttpManager.getInstance().post(this, url, request, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					goWebLoginActivity(QRString);
				}
				
				@Override
				public void onFailure(int code, String description) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_bid_book_title);
		mEtName = (EditText) findViewById(R.id.et_bid_book_name);
		mEtUnit = (EditText) findViewById(R.id.et_bid_book_unit);
		mEtTotalPrice = (EditText) findViewById(R.id.et_bid_book_total_price);
		Util.setPricePoint(mEtTotalPrice);
		mEtPrepayment = (EditText) findViewById(R.id.et_bid_book_prepayment);
		Util.setPricePoint(mEtPrepayment);
		mTvButtonSupervise = (TextView) findViewById(R.id.tv_bid_fund_supervise);
		mTvButtonSupervise.setOnClickListener(this);
		mCbSupervise = (CheckBox) findViewById(R.id.cb_bid_fund_supervise);
		mCbPay = (CheckBox) findViewById(R.id.cb_bid_fund_pay);
		// the two payment options are mutually exclusive
		mCbSupervise.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 // Only checking a box changes isPay. Unchecking leaves both boxes clear with the
				 // last value kept: check pay, then uncheck it, and isPay stays true, so pt 2 is
				 // still sent.
				 if (isChecked) {
					 if (mCbPay.isChecked()) {
						 // Unchecking the other box fires its listener with isChecked false, which
						 // does nothing, so the two listeners cannot loop.
						 mCbPay.setChecked(false);
					}
					 isPay = false;
				 }
			}
		});
		mCbPay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					if (mCbSupervise.isChecked()) {
						mCbSupervise.setChecked(false);
					}
					isPay = true;
				}
			}
		});
		mTvLook = (TextView) findViewById(R.id.tv_bid_book_look);
		mTvLook.setOnClickListener(this);
		mTvTime = (TextView) findViewById(R.id.tv_bid_book_time1);
		save = (LinearLayout) findViewById(R.id.ll_bitdetails_bottom_one);
		send = (LinearLayout) findViewById(R.id.ll_bitdetails_bottom_two);
		save.setOnClickListener(this);
		send.setOnClickListener(this);
		cleanFile = (TextView) findViewById(R.id.tv_bid_book_cleanfile);
		resetFile = (TextView) findViewById(R.id.tv_bid_book_resetfile);
		cleanFile.setOnClickListener(this);
		resetFile.setOnClickListener(this);
		operationFile = (LinearLayout) findViewById(R.id.ll_bid_book_operationfile);
	}
	 @Override
	public void onClick(View v) {
		 // Handles the six views that registered this activity as their click listener in
		 // initView.
		 switch (v.getId()) {
		case R.id.tv_bid_fund_supervise:
			 View view = View.inflate(this, R.layout.layout_release_policy_dialog2, null);
		     TextView mTvTitle = (TextView) view.findViewById(R.id.tv_general_dialog_title);
		     String str = StringUtil.ToDBC(getResources().getString(R.string.bidbooksupervise));
			 mTvTitle.setText(str);
			 TextView mTvPolicyConfirm = (TextView) view.findViewById(R.id.tv_release_policy_confirm);
		     final AlertDialog builder = new AlertDialog.Builder(this).create();
		     builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		     builder.setView(view);
		     builder.show();
		     mTvPolicyConfirm.setOnClickListener(new OnClickListener(){
						
				     @Override
				     public void onClick(View view) {
					     builder.dismiss();
				     }
		    });
			 break;
		 case R.id.tv_bid_book_look:
			 // With a document attached, it opens the viewer under a fixed file name. Without one,
			 // it opens the picker with bid=1 and waits for BIDDOCUMENT.
			 if (document != null) {
				Intent data = new Intent();
				data.putExtra("filename","投标书.doc");
				data.putExtra("name", document);
				goDocViewerActivity(data);
			 } else{
				 Intent intent = new Intent(context,MyDocumentActivity.class);
				 intent.putExtra("bid", 1);
				 startActivityForResult(intent, BIDDOCUMENT);
			 }
			break;
		 case R.id.tv_bid_book_cleanfile:
			 if (document == null) {
				ToastUtils.makeText(context, "您没有上传文件", 0);
			 } else {
				// Only the local reference is dropped. A later save simply omits the "a" key.
				document = null;
				mTvLook.setText("上传完整报价方案");
				operationFile.setVisibility(View.GONE);
			 }
			 break;
		case R.id.tv_bid_book_resetfile:
			 if (document == null) {
			   ToastUtils.makeText(context, "请先上传文件", 0);
			 } else {
				// Opens the same picker again. Its result replaces document in onActivityResult.
				Intent intent = new Intent(context,MyDocumentActivity.class);
				intent.putExtra("bid", 1);
				startActivityForResult(intent, BIDDOCUMENT);
			}
			 break;
		case R.id.ll_bitdetails_bottom_one:
			// isSave must be set before save(), because saveBid's success callback reads it to
			// choose between a toast and the send dialog.
			isSave = true;
			save();
			break;
		case R.id.ll_bitdetails_bottom_two:
			isSave = false;
			save();
			break;
		default:
			break;
		}	
	}
	private void goDocViewerActivity(Intent data){
		Intent intent = new Intent(this,DocViewerActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}
	// time comes from the intent as a string. A value below 1 is treated as the bidding period
	// being over, and nothing is sent. Without a time (a task opened from a chat card) the bid is
	// saved and the server decides.
	private void save() {
		int remaining;
		try {
			// For example, "5" gives 5 and the save goes ahead, while "0" shows the stopped toast.
			// Non-numeric text or a null time throws and falls back to 1.
			remaining = Integer.parseInt(time);
		} catch (NumberFormatException e) {
			remaining = 1;
		}
		if (remaining < 1) {
			ToastUtils.makeText(context, "该标书已停止报价", 0);
		}else {
			if (confirmBidBook()) {
				saveBid();
			}
		}
	}
	// Must run after confirmBidBook returns true, since it posts the field values captured there.
	private void saveBid() {
		try {
			String url = "https://bid-server.example/exp/Bid.do?v=1.0.0";
			
			JSONObject request = new JSONObject();
			// "bi" is added only when a tender id is present too. Without a tenderId, none of bi,
			// ti or tt is sent, even if a bid id exists.
			if (tenderId != -1) {
				if (bidId != -1) {
				request.put("bi", bidId);
				}
				request.put("ti", tenderId);
				request.put("tt", title);
			}
			request.put("bn", name);
			request.put("cn", unit);
			// Amounts are sent as the typed strings, while getBidderData reads them back as
			// numbers.
			request.put("o", price);
			request.put("pp", pay);
			// false, meaning the supervise option, maps to 1, mirroring how getBidderData reads
			// pt.
			if (isPay) {
			   request.put("pt", 2);
			} else {
			   request.put("pt", 1);
			}
			if (document != null) {
			   request.put("a", document);
			}
			HttpManager.getInstance().post(context, url, request, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					// The first save adopts the server's id. Later saves then send "bi", and
					// pubBid uses it.
					if (bidId == -1) {
						bidId = json.optInt("bi");
					}
					isSuccess = true;
					// The message is dispatched only in send mode. In save mode the object goes
					// unused.
					Message message = new Message();
					if (isSave) {
						ToastUtils.makeText(context, "保存成功");
					} else {
						// ask for confirmation before sending the saved bid
						message.what = 2;
					    handler.sendMessage(message);
					}
				}
				
				@Override
				public void onFailure(int code, String description) {
					
				}
			},true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Checks the fields in order, stops at the first empty one and focuses it. Only an empty
	// string is rejected, so spaces pass. All four fields are copied even when the check fails.
	private boolean confirmBidBook() {
		boolean isTrue = false;
		name = mEtName.getText().toString();
		unit = mEtUnit.getText().toString();
		price = mEtTotalPrice.getText().toString();
		pay = mEtPrepayment.getText().toString();
		if (name.isEmpty()) {
			ToastUtils.makeText(context, "请填写主办人姓名");
			mEtName.requestFocus();
		} else if (unit.isEmpty()) {
			ToastUtils.makeText(context, "请填写主办方公司名称");
			mEtUnit.requestFocus();
		} else if (price.isEmpty()) {
			ToastUtils.makeText(context, "总报价金额不能为空");
			mEtTotalPrice.requestFocus();
		} else if (pay.isEmpty()) {
			ToastUtils.makeText(context,"预付费金额不能为空");
			mEtPrepayment.requestFocus();
		} else {
			isTrue = true;
		}
		return isTrue;
	}
	// Created as an activity field, so it is bound to the main thread's looper and the dialog is
	// built on the UI thread.
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2 is the only code handled, and only saveBid's send path posts it.
			switch (msg.what) {
			case 2:
				View view = View.inflate(context, R.layout.layout_release_policy_dialog2,null);
			    TextView mTvTitle = (TextView) view.findViewById(R.id.tv_general_dialog_title);
			    mTvTitle.setText("您的报价方案将被发送至任务发布人。确认发送？");
			    TextView mTvPolicyConfirm = (TextView) view.findViewById(R.id.tv_release_policy_confirm);
			    final AlertDialog builder = new AlertDialog.Builder(context).create();
			    builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    builder.setView(view);
			    mTvPolicyConfirm.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View view) {
						// Sending happens only through this confirm button. Closing the dialog any
						// other way leaves the bid saved but unsent.
						pubBid();
						builder.dismiss();
					}
			    });
			    builder.show();
				break;
			default:
				break;
			}
		  }
		};
	// Sends the saved bid by id. On success it opens the bids list and closes this screen, and any
	// failure is ignored.
	private void pubBid() {
		String url = "https://bid-server.example/exp/SendBid.do?v=1.0.0";
		url += "&bi=" + bidId;
		try {
			HttpManager.getInstance().get(context, url, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					ToastUtils.makeText(context, "发送成功");
					gotoContraposeMeActivity();
					finish();
				}
				
				@Override
				public void onFailure(int code, String description) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void gotoContraposeMeActivity() {
		Intent intent = new Intent(context,ContraposeMeBidsActivity.class);
		startActivity(intent);
	}
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only RESULT_OK results are handled, and super.onActivityResult is reached only in that
		 // branch.
		 if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				case QR_SCAN_REQUEST:
					String QRString = data.getStringExtra("result");
					finishScan(QRString);
					break;
				case BIDDOCUMENT:
				 // A non-null value switches the label to viewing and shows the clear and replace
				 // row.
				 document = data.getStringExtra("on");
				 Log.v("document",document+"-----");
				 if (document != null) {
					ToastUtils.makeText(context, "上传成功", 0);
					mTvLook.setText("查看完整报价方案");
					operationFile.setVisibility(View.VISIBLE);
				 } else {
					ToastUtils.makeText(context, "上传失败，该文档不存在！", 0);
				}		
				 break;
				default:
					break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
