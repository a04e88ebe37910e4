/*
 * Lets an expert switch two priced services on or off and enter their prices, or shows those
 * choices read-only, and reports each price change to the hosting activity. The host is cast to
 * ConsultationFragment.SavePraminfoListener in onAttach. It supplies the editable flag and, when
 * not editable, the expert type, and onFeeChanged receives a Fee for each set or closed price.
 * Type 1 shows a draft-document row and a lawyer-letter row, while type 2 shows only the first
 * row, relabelled as the entrust service. Toggling goes through onClick, prices are committed when
 * a field loses focus, and swichState keeps the unit labels and the shared FeeNameMap.hashMap0 in
 * step.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.utils.CurrencyUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.data.Fee;
import com.quataren.exp.data.FeeNameMap;
import com.quataren.exp.utils.Utility;
import com.quataren.exp.widget.PayStyleDialog;

import java.util.ArrayList;

public class DocumentFragment extends Fragment implements
		View.OnClickListener, TextView.OnEditorActionListener,
		View.OnFocusChangeListener {

	private RelativeLayout rlItem2, rl_case_document_1;

	private ImageView ivItem1, ivLawyerLetter;

	private TextView tvTitle1, tvRender1, tvRender2, tvExplain1, tvFeeLink,
			tvUnitDoc, tvUnitLetter;

	private EditText mDraft, mLawyerLetter;

	private LinearLayout llwhole;

	private boolean editable;

	private int expertType;

	/**
	 * The service names double as Fee names and as keys in FeeNameMap.hashMap0, so the restore,
	 * toggle and commit code all match on these exact strings.
	 */
	private String serverName_doc = "合同审阅/起草", serverName_letter = "律师函",
			serverName_entrust = "业务委托";

	/**
	 * Track whether each service is switched on; onClick flips them and onFocusChange reads them
	 * to decide whether an empty price should close the service.
	 */
	private boolean openDraft = false, openLawyerLetter = false;

	/**
	 * Host activity, set in onAttach, which receives the fee changes.
	 */
	private ConsultationFragment.SavePraminfoListener Lpraminfo;

	private InputMethodManager imm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_my_new_document,
				container, false);
		// Read here, after onAttach has run, because initView decides listeners and field enabling
		// from it.
		editable = ((ConsultationFragment.SavePraminfoListener) getActivity()).getIsEditable();
		initView(view);
		return view;
	}

	/**
	 * Flags 1 and 3 set the closed unit label for the draft and letter rows. Flags 2 and 4 set the
	 * per-piece label and, if the matching field is non-empty, store its text under the service
	 * name in FeeNameMap.hashMap0. For example, flag 2 with expert type 2 and text 500 puts 500
	 * under the entrust name. Removal from the map is left to the callers.
	 */
	private void swichState(int flag) {
		switch (flag) {
		case 1:
			tvUnitDoc.setText(R.string.unit_render_no);
			break;
		case 2:
			tvUnitDoc.setText(R.string.unit_one_part);
			if (expertType == 1) {
				if (!mDraft.getText().toString().equals("")) {
					FeeNameMap.hashMap0.put(serverName_doc, mDraft.getText()
							.toString());
				}
			} else if (expertType == 2) {
				if (!mDraft.getText().toString().equals("")) {
					FeeNameMap.hashMap0.put(serverName_entrust, mDraft.getText()
							.toString());
				}
			}
			break;
		case 3:
			tvUnitLetter.setText(R.string.unit_render_no);
			break;
		case 4:
			tvUnitLetter.setText(R.string.unit_one_part);
			if (expertType == 1) {
				if (!mLawyerLetter.getText().toString().equals("")) {
					FeeNameMap.hashMap0.put(serverName_letter,
							mLawyerLetter.getText().toString());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the switches from saved fees: each Fee whose name matches a service for the current
	 * expert type turns that row on and shows its field with the formatted price, cursor at the
	 * end. Names matching nothing are ignored. swichState then stores the formatted text in
	 * FeeNameMap.hashMap0. Needs initView to have run, since it uses the bound views and
	 * expertType.
	 */
	public void UpdateConsultationDate(ArrayList<Fee> feeArrayList) {
		for (int i = 0; i < feeArrayList.size(); i++) {
			Fee fee = feeArrayList.get(i);
			if (expertType == 1) {
				if (fee.getFee_name().equals(serverName_doc)) {
					ivItem1.setSelected(true);
					openDraft = true;
					mDraft.setVisibility(View.VISIBLE);
					mDraft.setText(CurrencyUtils.formatCurrency(getActivity(),
							fee.getPrice()));
					mDraft.setSelection(mDraft.getText().length());
					swichState(2);
				}
				if (fee.getFee_name().equals(serverName_letter)) {
					ivLawyerLetter.setSelected(true);
					mLawyerLetter.setVisibility(View.VISIBLE);
					openLawyerLetter = true;
					mLawyerLetter.setText(CurrencyUtils.formatCurrency(
							getActivity(), fee.getPrice()));
					mLawyerLetter.setSelection(mLawyerLetter.getText().length());
					swichState(4);
				}
			} else if (expertType == 2) {
				if (fee.getFee_name().equals(serverName_entrust)) {
					ivItem1.setSelected(true);
					openDraft = true;
					mDraft.setVisibility(View.VISIBLE);
					mDraft.setText(CurrencyUtils.formatCurrency(getActivity(),
							fee.getPrice()));
					mDraft.setSelection(mDraft.getText().length());
					tvRender1.setVisibility(View.VISIBLE);
					swichState(2);
				}
			}
		}
	}

	private void initView(View view) {
		mDraft = (EditText) view.findViewById(R.id.et_Draft);
		mLawyerLetter = (EditText) view.findViewById(R.id.et_LawyerLetter);
		Util.setPricePoint(mDraft);
		Util.setPricePoint(mLawyerLetter);
		rl_case_document_1 = (RelativeLayout) view
				.findViewById(R.id.rl_case_document_1);
		rl_case_document_1.setOnClickListener(this);
		rlItem2 = (RelativeLayout) view
				.findViewById(R.id.homepage_Document_consult_rl2);
		ivItem1 = (ImageView) view.findViewById(R.id.iv_case_document_1);
		ivLawyerLetter = (ImageView) view.findViewById(R.id.iv_case2);
		tvTitle1 = (TextView) view.findViewById(R.id.tv_case_document_1);
		tvExplain1 = (TextView) view.findViewById(R.id.tv_case_document_explain_1);
		tvFeeLink = (TextView) view.findViewById(R.id.doc_fee_standard_link);
		llwhole = (LinearLayout) view.findViewById(R.id.wholeLayout);
		tvUnitDoc = (TextView) view.findViewById(R.id.doc_unit_tv);
		tvUnitLetter = (TextView) view.findViewById(R.id.letter_unit_tv);
		ivItem1.setOnClickListener(this);
		ivLawyerLetter.setOnClickListener(this);
		tvRender1 = (TextView) view.findViewById(R.id.tv_document_case_render_1);
		tvRender2 = (TextView) view.findViewById(R.id.tv_document_case_render_2);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Editable screens take the type from the signed-in user; read-only screens take it from
		// the host.
		if (editable) {
			AppUser user = AppContext.getCurrentUser();
			expertType = user.getUserType();
		} else {
			expertType = Lpraminfo.getExpType();
		}
		// Type 2 hides the letter row and relabels the first row as the entrust service with a
		// clickable fee link.
		if (expertType == 2) {
			rlItem2.setVisibility(View.GONE);
			ivItem1.setBackgroundResource(R.drawable.checkbox_style_business);
			tvTitle1.setText(serverName_entrust);
			tvExplain1.setText("按照照当地规定的标准协商议定收费");
			tvFeeLink.setMovementMethod(LinkMovementMethod.getInstance());
		} else if (expertType == 1) {
			rlItem2.setVisibility(View.VISIBLE);
		} else if (expertType == 3) {

		}
		// Read-only mode disables both price fields and attaches no editor or focus listeners, so
		// prices are never committed from here.
		if (!editable) {
			mDraft.setEnabled(false);
			mLawyerLetter.setEnabled(false);
		} else {
			mDraft.setOnEditorActionListener(this);
			mLawyerLetter.setOnEditorActionListener(this);
			mDraft.setOnFocusChangeListener(this);
			mLawyerLetter.setOnFocusChangeListener(this);
		}
		// Touching the outer layout pulls focus off a price field, which fires onFocusChange and
		// commits or closes that price, then hides the keyboard; returning false lets the touch
		// carry on.
		llwhole.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				llwhole.requestFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Nothing responds in read-only mode.
		if (editable) {
			String name = "";
			Fee fee = new Fee();
			switch (v.getId()) {
			case R.id.rl_case_document_1:
				// Tapping the first row only shows a dialog explaining entrust pricing, and only
				// while that service is on for type 2.
				if (ivItem1.isSelected()) {
					if (expertType == 2) {
						PayStyleDialog dialog = new PayStyleDialog(getActivity(), R.style.PayStyleDialog,
								"业务委托涉及按照具体情况协商收费，此处仅为接受委托的最低收费信息，不可直接购买", false);
						dialog.show();
					}
				}
				break;
			case R.id.iv_case_document_1:
				// Flipped first, so the branch below handles the new state.
				openDraft = !openDraft;
				if (openDraft) {
					ivItem1.setSelected(true);
					mDraft.setVisibility(View.VISIBLE);
					mDraft.requestFocus();
					Utility.showToastOpenOrClose(getActivity(), "开通服务");
					swichState(2);
					if (expertType == 1) {
						name = serverName_doc;
					} else if (expertType == 2) {
						name = serverName_entrust;
						tvRender1.setVisibility(View.VISIBLE);
					}
					// A price is sent here only when the field already holds a value other than
					// empty or 0; otherwise it is sent later on focus loss. The comparison is on
					// text, so 0.0 passes and is sent as 0.
					if ((!mDraft.getText().toString().equals("0"))
							&& (!mDraft.getText().toString().equals(""))) {
						fee.setFee_name(name);
						fee.setPrice(Float.parseFloat(mDraft.getText()
								.toString()));
						Lpraminfo.onFeeChanged(fee);
					}
				} else {
					swichState(1);
					if (expertType == 1) {
						name = serverName_doc;
						FeeNameMap.hashMap0.remove(serverName_doc);
					} else if (expertType == 2) {
						name = serverName_entrust;
						tvRender1.setVisibility(View.INVISIBLE);
						FeeNameMap.hashMap0.remove(serverName_entrust);
					}
					// A leftover 0 is cleared so that reopening starts empty.
					if (mDraft.getText().toString().equals("0")) {
						mDraft.setText("");
					}
					mDraft.setVisibility(View.INVISIBLE);
					ivItem1.setSelected(false);
					Utility.showToastOpenOrClose(getActivity(), "关闭服务");
					fee.setFee_name(name);
					// Closing reports the service with price -1, whatever the field held.
					fee.setPrice(-1.0F);
					Lpraminfo.onFeeChanged(fee);
				}
				break;
			case R.id.iv_case2:
				// Same open/close flow as the draft row, always under the lawyer-letter name.
				openLawyerLetter = !openLawyerLetter;
				if (openLawyerLetter) {
					swichState(4);
					ivLawyerLetter.setSelected(true);
					mLawyerLetter.setVisibility(View.VISIBLE);
					mLawyerLetter.requestFocus();
					Utility.showToastOpenOrClose(getActivity(), "开通服务");
					if ((!mLawyerLetter.getText().toString().equals("0"))
							&& (!mLawyerLetter.getText().toString().equals(""))) {
						fee.setFee_name(serverName_letter);
						fee.setPrice(Float.parseFloat(mLawyerLetter.getText()
								.toString()));
						Lpraminfo.onFeeChanged(fee);
					}
				} else {
					swichState(3);
					if (mLawyerLetter.getText().toString().equals("0")) {
						mLawyerLetter.setText("");
					}
					mLawyerLetter.setVisibility(View.INVISIBLE);
					FeeNameMap.hashMap0.remove(serverName_letter);
					ivLawyerLetter.setSelected(false);
					Utility.showToastOpenOrClose(getActivity(), "关闭服务");
					fee.setFee_name(serverName_letter);
					fee.setPrice(-1.0F);
					Lpraminfo.onFeeChanged(fee);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus is the commit point for a typed price.
		if (!hasFocus) {
			final EditText et = (EditText) v;
			String feeName = "";
			ImageView iv = null;
			boolean iv_open = true;
			switch (v.getId()) {
			case R.id.et_Draft:
				if (expertType == 1) {
					feeName = serverName_doc;
				} else {
					feeName = serverName_entrust;
				}
				iv = ivItem1;
				// Remembers whether the row is open, so an empty value only closes a service that
				// is on.
				iv_open = openDraft;
				break;
			case R.id.et_LawyerLetter:
				feeName = serverName_letter;
				iv = ivLawyerLetter;
				iv_open = openLawyerLetter;
				break;
			default:
				break;
			}
			// A value other than empty or 0 is parsed as a float and sent; for example, 99.5
			// becomes a Fee of 99.5 under the row's service name.
			if ((!et.getText().toString().equals(""))
					&& (!et.getText().toString().equals("0"))) {
				Fee fee = new Fee();
				fee.setFee_name(feeName);
				fee.setPrice(Float.parseFloat(et.getText().toString()));
				Lpraminfo.onFeeChanged(fee);
			} else {
				// an empty or zero price closes the service again
				if (iv_open) {
					// Reuses the toggle: the image view's id routes onClick into its close branch,
					// which clears a 0, hides the field and sends price -1.
					onClick(iv);
				}
			}
		} else {
			// Gaining focus asks for the soft keyboard.
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// On Done, moving focus to the outer layout triggers the same focus-loss commit as a touch
		// outside; returning false keeps default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			llwhole.requestFocus();
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time when the host cannot receive fee changes, since the rest of the
			// fragment calls it without checks.
			Lpraminfo = (ConsultationFragment.SavePraminfoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement savePragminfo");
		}
	}
}
