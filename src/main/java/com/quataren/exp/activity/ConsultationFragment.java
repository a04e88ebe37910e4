/*
 * Shows three consultation services (photo, phone and meeting), each with a toggle image, a price
 * field and a unit label, and reports price changes to the host activity. The host must implement
 * SavePraminfoListener, which onAttach enforces; onCreateView reads getIsEditable once, and that
 * value decides whether toggles and price fields react at all. UpdateConsultationDate fills the
 * views from a fee list and uses the view fields, so it must run after onCreateView. Toggling a
 * service in onClick, or leaving a price field in onFocusChange, sends a Fee through onFeeChanged.
 * Open prices are also written into the shared static FeeNameMap.hashMap0 by swichState.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.common.utils.CurrencyUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.data.Fee;
import com.quataren.exp.data.FeeNameMap;
import com.quataren.exp.utils.Utility;

import java.util.ArrayList;

/**
 * 专家资料的Fragment，显示各种咨询项
 */
public class ConsultationFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener,
	View.OnFocusChangeListener {
	
	/**
	 * Price inputs for the three services; they only get focus and editor listeners when editable
	 * is true, otherwise they are disabled.
	 */
	private EditText et_photoPrice;
	private EditText et_phonePrice;
	private EditText et_dialoguePrice;
	private ImageView iv_pic_consult;
	private ImageView iv_phone_consult;
	private ImageView iv_meet_consult;
	private LinearLayout ll_meet;
	private InputMethodManager imm;
	private TextView tvUnitFaceToFace;
	private TextView tvUnitTel;
	private TextView tvUnitTxtImg;
	/**
	 * Open flags mirror the selected state of the matching toggle image; onClick flips them and
	 * onFocusChange reads them to decide whether an empty price should close the service.
	 */
	private boolean openPic = false;
	private boolean openPhone = false;
	private boolean openMeet = false;
	/**
	 * Snapshot of the host's getIsEditable, taken once in onCreateView before the views are wired.
	 */
	private boolean editable;
	
	private boolean dirty;
	/**
	 * Host activity, assigned in onAttach, so it is set before onCreateView or any click arrives.
	 */
	private SavePraminfoListener Lpraminfo;
	// 保存专家信息的监听接口
	interface SavePraminfoListener{
		public void OnEditPranminfo();
		public boolean getIsEditable();
		public void onFeeChanged(Fee fee);
		public int getExpType();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_my_new_consultation, container, false);
		// Must be read before FeeNameData, because FeeNameData chooses between disabling the
		// fields and attaching listeners based on it.
		editable = ((SavePraminfoListener) getActivity()).getIsEditable();
		FeeNameData(view);
		return view;
	}
	
	/**
	 *根据点击状态更换电话咨询、图文咨询、会面咨询三项中的单位
	 * @param flag 
	 * @Title swichState
	 * @Return void
	 */
	private void swichState(int flag) {
		// Odd flags (1, 3, 5) switch the text, phone or meeting unit label to the closed text;
		// even flags (2, 4, 6) set the open unit and copy a non-empty price into hashMap0 under
		// the fee name. For example, swichState(4) with phone text "30" stores "30" under the
		// phone fee name, while empty text leaves any old entry as it was.
		switch (flag) {
		case 1:
			tvUnitTxtImg.setText(R.string.unit_render_no);
			break;
		case 2:
			tvUnitTxtImg.setText(R.string.unit_one);
			if (!et_photoPrice.getText().toString().equals("")) {
				FeeNameMap.hashMap0.put("图文咨询", et_photoPrice.getText().toString());
			}
			break;
		case 3:
			tvUnitTel.setText(R.string.unit_render_no);
			break;
		case 4:
			tvUnitTel.setText(R.string.unit_20minute);
			if (!et_phonePrice.getText().toString().equals("")) {
				FeeNameMap.hashMap0.put("电话咨询", et_phonePrice.getText().toString());
			}
			break;
		case 5:
			tvUnitFaceToFace.setText(R.string.unit_render_no);
			break;
		case 6:
			tvUnitFaceToFace.setText(R.string.unit_hour);
			if (!et_dialoguePrice.getText().toString().equals("")) {
				FeeNameMap.hashMap0.put("会面咨询", et_dialoguePrice.getText().toString());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 咨询项的初始数据
	 * @param feeArrayList
	 */
	public void UpdateConsultationDate(ArrayList<Fee> feeArrayList) {
		// Fees with unknown names are skipped; if a name appears twice, the later entry overwrites
		// the earlier one's text. Each match opens its service without calling onFeeChanged, then
		// swichState records the formatted price in hashMap0.
		for (int i = 0; i < feeArrayList.size(); i++) {
			Fee fee = feeArrayList.get(i);
			System.out.println(fee);
			if (fee.getFee_name().equals("图文咨询")) {
				iv_pic_consult.setSelected(true);
				openPic = true;
				et_photoPrice.setVisibility(View.VISIBLE);
				et_photoPrice.setText(CurrencyUtils.formatCurrency(getActivity(), fee.getPrice()));
				// Moves the caret to the end of the formatted price, so typing appends to it.
				et_photoPrice.setSelection(et_photoPrice.getText().length());
				tvUnitTxtImg.setVisibility(View.VISIBLE);
				swichState(2);
			} else if (fee.getFee_name().equals("电话咨询")) {
				iv_phone_consult.setSelected(true);
				openPhone = true;
				et_phonePrice.setVisibility(View.VISIBLE);
				et_phonePrice.setText(CurrencyUtils.formatCurrency(getActivity(), fee.getPrice()));
				et_phonePrice.setSelection(et_phonePrice.getText().length());
				tvUnitTel.setVisibility(View.VISIBLE);
				swichState(4);
			} else if (fee.getFee_name().equals("会面咨询")) {
				iv_meet_consult.setSelected(true);
				openMeet = true;
				et_dialoguePrice.setVisibility(View.VISIBLE);
				et_dialoguePrice.setText(CurrencyUtils.formatCurrency(getActivity(), fee.getPrice()));
				et_dialoguePrice.setSelection(et_dialoguePrice.getText().length());
				tvUnitFaceToFace.setVisibility(View.VISIBLE);
				swichState(6);
			}
		}
	}
	
	/**
	 * 初始化觉得咨询项控件及相关功能
	 */
	private void FeeNameData(View view) {
		// The unit TextViews are looked up here as well, so swichState only works after this
		// method has run.
		ll_meet = (LinearLayout) view.findViewById(R.id.ll_meet);
		iv_pic_consult = (ImageView) view.findViewById(R.id.iv_pic_consult);
		iv_phone_consult = (ImageView) view.findViewById(R.id.iv_phone_consult);
		iv_meet_consult = (ImageView) view.findViewById(R.id.iv_meet_consult);
		iv_pic_consult.setOnClickListener(this);
		iv_phone_consult.setOnClickListener(this);
		iv_meet_consult.setOnClickListener(this);
		et_photoPrice = (EditText) view.findViewById(R.id.et_photoPrice);
		et_phonePrice = (EditText) view.findViewById(R.id.et_phonePrice);
		et_dialoguePrice = (EditText) view.findViewById(R.id.et_dialoguePrice);
		// In read-only mode no focus or editor listener is attached, so onFocusChange never fires,
		// and onClick ignores taps as well.
		if (!editable) {
			et_photoPrice.setEnabled(false);
			et_phonePrice.setEnabled(false);
			et_dialoguePrice.setEnabled(false);
		} else {
			et_photoPrice.setOnFocusChangeListener(this);
			et_phonePrice.setOnFocusChangeListener(this);
			et_dialoguePrice.setOnFocusChangeListener(this);
			et_photoPrice.setOnEditorActionListener(this);
			et_phonePrice.setOnEditorActionListener(this);
			et_dialoguePrice.setOnEditorActionListener(this);
		}
		imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		Util.setPricePoint(et_photoPrice);
		Util.setPricePoint(et_phonePrice);
		Util.setPricePoint(et_dialoguePrice);
		tvUnitFaceToFace = (TextView) view.findViewById(R.id.face_to_face_concult_unit_tv);
		tvUnitTel = (TextView) view.findViewById(R.id.tel_concult_unit_tv);
		tvUnitTxtImg = (TextView) view.findViewById(R.id.img_text_concult_unit_tv);
		// 触摸外部使控件失去焦点
		ll_meet.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moving focus to the container takes it away from any price field, which fires
				// onFocusChange and saves the price. Returning false lets the touch continue to
				// other handlers.
				ll_meet.requestFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (editable) {

			// A new Fee is built for each click, but it is only sent on close, or on open when a
			// usable price already exists.
			Fee fee = new Fee();
			switch (v.getId()) {
			case R.id.iv_pic_consult:
				openPic = !openPic; // 第一次打开会显示，第二次打开又关闭
				if (openPic) {
					iv_pic_consult.setSelected(true);
					et_photoPrice.setVisibility(View.VISIBLE);
					et_photoPrice.requestFocus();
					Utility.showToastOpenOrClose(getActivity(), "开通服务");
					swichState(2);
					// An empty or "0" price is not reported on open; the focused field waits for
					// input, and leaving it later either saves the price or closes the service
					// again.
					if (!et_photoPrice.getText().toString().equals("0")
						&& !et_photoPrice.getText().toString().equals("")) {
						fee.setFee_name("图文咨询");
						fee.setPrice(Float.parseFloat(et_photoPrice.getText().toString()));
						Lpraminfo.onFeeChanged(fee);
					}
				} else {
					// Closing hides the field, drops the map entry, clears a "0" so that reopening
					// shows an empty field, and reports price -1.
					et_photoPrice.setVisibility(View.GONE);
					FeeNameMap.hashMap0.remove("图文咨询");
					if (et_photoPrice.getText().toString().equals("0")) {
						et_photoPrice.setText("");
					}
					iv_pic_consult.setSelected(false);
					Utility.showToastOpenOrClose(getActivity(), "关闭服务");
					swichState(1);
					fee.setFee_name("图文咨询");
					fee.setPrice(-1);
					Lpraminfo.onFeeChanged(fee);
				}
				break;
			case R.id.iv_phone_consult:
				// Same open and close steps as the photo case, using the phone views and flags 4
				// and 3.
				openPhone = !openPhone;
				if (openPhone) {
					iv_phone_consult.setSelected(true);
					et_phonePrice.setVisibility(View.VISIBLE);
					et_phonePrice.requestFocus();
					Utility.showToastOpenOrClose(getActivity(), "开通服务");
					swichState(4);
					if (!et_phonePrice.getText().toString().equals("0")
						&& !et_phonePrice.getText().toString().equals("")) {
						fee.setFee_name("电话咨询");
						fee.setPrice(Float.parseFloat(et_phonePrice.getText().toString()));
						Lpraminfo.onFeeChanged(fee);
					}
				} else {
					et_phonePrice.setVisibility(View.GONE);
					FeeNameMap.hashMap0.remove("电话咨询");
					if (et_phonePrice.getText().toString().equals("0")) {
						et_phonePrice.setText("");
					}
					iv_phone_consult.setSelected(false);
					Utility.showToastOpenOrClose(getActivity(), "关闭服务");
					swichState(3);
					fee.setFee_name("电话咨询");
					fee.setPrice(-1);
					Lpraminfo.onFeeChanged(fee);
				}
				break;
			case R.id.iv_meet_consult:
				// Same steps again for the meeting service, using flags 6 and 5.
				openMeet = !openMeet;
				if (openMeet) {
					iv_meet_consult.setSelected(true);
					et_dialoguePrice.setVisibility(View.VISIBLE);
					et_dialoguePrice.requestFocus();
					Utility.showToastOpenOrClose(getActivity(), "开通服务");
					swichState(6);
					if (!et_dialoguePrice.getText().toString().equals("0")
						&& !et_dialoguePrice.getText().toString().equals("")) {
						fee.setFee_name("会面咨询");
						fee.setPrice(Float.parseFloat(et_dialoguePrice.getText().toString()));
						Lpraminfo.onFeeChanged(fee);
					}
				} else {
					et_dialoguePrice.setVisibility(View.GONE);
					FeeNameMap.hashMap0.remove("会面咨询");
					if (et_dialoguePrice.getText().toString().equals("0")) {
						et_dialoguePrice.setText("");
					}
					iv_meet_consult.setSelected(false);
					Utility.showToastOpenOrClose(getActivity(), "关闭服务");
					swichState(5);
					fee.setFee_name("会面咨询");
					fee.setPrice(-1);
					Lpraminfo.onFeeChanged(fee);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 *  editText完成触发的事件
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Focus moves off the field, so Done saves the same way as touching outside. Returning
			// false leaves the default action handling in place.
			ll_meet.requestFocus(); 
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
		}
		return false;
	}
	
	/**
	 * emitText失去焦点的保存
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) { 
			EditText et = (EditText) v;
			ImageView iv = null;
			boolean iv_open = true;
			String feeName = "";
			// Maps the field that lost focus to its fee name, toggle image and open flag.
			switch (v.getId()) {
			case R.id.et_photoPrice:
				feeName = "图文咨询";
				iv = iv_pic_consult;
				iv_open = openPic;
				break;
			case R.id.et_phonePrice:
				feeName = "电话咨询";
				iv = iv_phone_consult;
				iv_open = openPhone;
				break;
			case R.id.et_dialoguePrice:
				feeName = "会面咨询";
				iv = iv_meet_consult;
				iv_open = openMeet;
				break;
			default:
				break;
			}
			// An empty or "0" price on an open service calls onClick on its toggle, which flips
			// the flag to closed and sends -1. Any other text is parsed, so "25" sends a Fee with
			// price 25.0.
			if (et.getText().toString().equals("") || et.getText().toString().equals("0")) {
				if (iv_open) { 
					onClick(iv);
				}
			} else {
				Fee fee = new Fee();
				fee.setFee_name(feeName);
				fee.setPrice(Float.parseFloat(et.getText().toString()));
				Lpraminfo.onFeeChanged(fee);
			}
		} else {
			 // Gaining focus requests the soft keyboard, with the implicit flag.
			 imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
		try {
			// Rethrown with a message naming the activity, so a wrong host fails as soon as the
			// fragment attaches.
			Lpraminfo = (SavePraminfoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement savePragminfo");
		}
    }
	
}
