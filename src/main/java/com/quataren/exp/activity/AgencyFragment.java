/*
 * Shows two on/off fee items whose titles and fee names depend on the expert type read from the
 * host activity: type 1 uses 案件代理 and 项目代理, and type 2 uses 代理记账 and 代理纳税. The host activity must
 * implement ConsultationFragment.SavePraminfoListener, since onAttach and onCreateView cast to it
 * for fee callbacks, the editable flag and the expert type. UpdateConsultationDate fills the
 * switches and amounts from saved fees. Toggling a switch adds or removes the item in
 * FeeNameMap.hashMap0 and reports a Fee to the host, with price -1 marking a closed item. When an
 * amount field loses focus it either reports the amount or, if empty or "0", closes the item by
 * reusing onClick.
 */
package com.quataren.exp.activity;

import android.app.Activity;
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

import com.quataren.common.utils.CurrencyUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.data.Fee;
import com.quataren.exp.data.FeeNameMap;
import com.quataren.exp.utils.Utility;
import com.quataren.exp.widget.PayStyleDialog;

import java.util.ArrayList;

public class AgencyFragment extends Fragment implements View.OnClickListener,
		TextView.OnEditorActionListener, View.OnFocusChangeListener {
	// 案件代理的tag
	private boolean openCaseAgency = false;
	// 项目代理的tag
	private boolean openProjectAgency = false;
	// 代理金额
	private EditText et_AgencyCotent, et_ProjectCotent;
	// 代理项开关
	private ImageView iv1, iv2;
	// title
	private TextView tvTitle1, tvTitle2;
	// 代理项钱数因子
	private TextView tvRender1, tvRender2;
	// 代理项解释
	private TextView tvExplain1, tvExplain2;
	// 代理项单位
	private TextView tvUnit1, tvUnit2;
	// 收费标准链接按钮
	private TextView tvFeeLink;
	// 键盘管理器
	private InputMethodManager imm;
	/**
	 * Container that takes focus on touch or on Done, so an amount field loses focus and
	 * onFocusChange commits or closes its item.
	 */
	private LinearLayout ll_ageency;
	// 是否可编辑
	private boolean editable;
	/**
	 * Set in onAttach and used for every fee report, so it must be non-null before any click,
	 * editor or focus callback runs.
	 */
	private ConsultationFragment.SavePraminfoListener Lpraminfo;
	// 代理项的布局
	private RelativeLayout rl_agency_case_1, rl_agency_case_2;
	/**
	 * Read once in onCreateView. Only 1 and 2 change labels and fee handling; in onFocusChange any
	 * value other than 1 falls back to the type-2 fee names.
	 */
	private int expertType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_new_agency,
				container, false);
		// Both values are read before initView because it uses them to decide which listeners to
		// attach and which labels to show.
		editable = ((ConsultationFragment.SavePraminfoListener) getActivity()).getIsEditable();
		expertType = ((ConsultationFragment.SavePraminfoListener) getActivity()).getExpType();
		initView(view);
		return view;
	}

	/**
	 * 初始化界面数据
	 */
	public void UpdateConsultationDate(ArrayList<Fee> feeArrayList) {
		// Uses views from initView, so it must run after onCreateView. Fees are matched by exact
		// name, and names outside the current type's pair are skipped. A duplicate name simply
		// overwrites the field with the later price. FeeNameMap.hashMap0 is not touched here.
		for (int i = 0; i < feeArrayList.size(); i++) {
			Fee fee = feeArrayList.get(i);
			if (expertType == 1) {
				if (fee.getFee_name().equals("案件代理")) {
					iv1.setSelected(true);
					openCaseAgency = true;
					et_AgencyCotent.setVisibility(View.VISIBLE);
					tvRender1.setVisibility(View.VISIBLE);
					tvUnit1.setText(getResources().getString(R.string.unit_one));
					et_AgencyCotent.setText(CurrencyUtils.formatCurrency(getActivity(),
							fee.getPrice()));
				}
				if (fee.getFee_name().equals("项目代理")) {
					et_ProjectCotent.setText(CurrencyUtils.formatCurrency(getActivity(),
							fee.getPrice()));
					iv2.setSelected(true);
					openProjectAgency = true;
					et_ProjectCotent.setVisibility(View.VISIBLE);
					tvRender2.setVisibility(View.VISIBLE);
					tvUnit2.setText(getResources().getString(R.string.unit_one));
				}
			} else if (expertType == 2) {
				if (fee.getFee_name().equals("代理记账")) {
					et_AgencyCotent.setText(CurrencyUtils.formatCurrency(getActivity(),
							fee.getPrice()));
					iv1.setSelected(true);
					openCaseAgency = true;
					et_AgencyCotent.setVisibility(View.VISIBLE);
					// For type 2 the render label stays hidden, matching initView.
					tvRender1.setVisibility(View.INVISIBLE);
					tvUnit1.setText(getResources().getString(R.string.unit_one));
				}
				if (fee.getFee_name().equals("代理纳税")) {
					et_ProjectCotent.setText(CurrencyUtils.formatCurrency(getActivity(),
							fee.getPrice()));
					iv2.setSelected(true);
					openProjectAgency = true;
					et_ProjectCotent.setVisibility(View.VISIBLE);
					tvRender2.setVisibility(View.INVISIBLE);
					tvUnit2.setText(getResources().getString(R.string.unit_one));
				}
			}
		}
	}

	/**
	 * 切换状态提示栏变化
	 * 
	 * @param flag
	 */
	private void swichState(int flag) {
		// Flags 1 and 3 open the first or second item, and 2 and 4 close it; other values do
		// nothing. Opening stores the current non-empty amount text in FeeNameMap.hashMap0 under
		// the type's fee name. For example, type 1 with flag 3 and a field of "200" stores 项目代理 →
		// "200". Closing only changes the unit label, because onClick removes the map entry before
		// calling here.
		switch (flag) {
		case 1:
			tvUnit1.setText(getResources().getString(R.string.unit_one));
			if (expertType == 1) {
				if (!et_AgencyCotent.getText().toString().equals(""))
					FeeNameMap.hashMap0.put("案件代理", et_AgencyCotent.getText()
							.toString());
			} else if (expertType == 2) {
				if (!et_AgencyCotent.getText().toString().equals(""))
					FeeNameMap.hashMap0.put("代理记账", et_AgencyCotent.getText()
							.toString());
			}
			break;
		case 2:
			tvUnit1.setText(getResources().getString(R.string.not_open));
			break;
		case 3:
			tvUnit2.setText(getResources().getString(R.string.unit_one));
			if (expertType == 1) {
				if (!et_ProjectCotent.getText().toString().equals(""))
					FeeNameMap.hashMap0.put("项目代理", et_ProjectCotent.getText()
							.toString());
			} else if (expertType == 2) {
				if (!et_ProjectCotent.getText().toString().equals(""))
					FeeNameMap.hashMap0.put("代理纳税", et_ProjectCotent.getText()
							.toString());
			}
			break;
		case 4:
			tvUnit2.setText(getResources().getString(R.string.not_open));
			break;
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView(View view) {
		et_AgencyCotent = (EditText) view.findViewById(R.id.et_AgencyCotent);
		et_ProjectCotent = (EditText) view.findViewById(R.id.et_ProjectCotent);
		// A read-only screen disables both fields and attaches no editor or focus listeners, so
		// onEditorAction and onFocusChange never fire for them.
		if (!editable) {
			et_AgencyCotent.setEnabled(false);
			et_ProjectCotent.setEnabled(false);
		} else {
			et_ProjectCotent.setOnEditorActionListener(this);
			et_AgencyCotent.setOnEditorActionListener(this);
			et_ProjectCotent.setOnFocusChangeListener(this);
			et_AgencyCotent.setOnFocusChangeListener(this);
		}
		// 设置两位小数点
		Util.setPricePoint(et_AgencyCotent);
		Util.setPricePoint(et_ProjectCotent);
		rl_agency_case_1 = (RelativeLayout) view
				.findViewById(R.id.rl_agency_case_1);
		rl_agency_case_1.setOnClickListener(this);
		rl_agency_case_2 = (RelativeLayout) view
				.findViewById(R.id.rl_agency_case_2);
		rl_agency_case_2.setOnClickListener(this);
		iv1 = (ImageView) view.findViewById(R.id.iv_agency_case_1);
		iv2 = (ImageView) view.findViewById(R.id.iv_agency_case_2);
		tvTitle1 = (TextView) view.findViewById(R.id.tv_agency_title_1);
		tvTitle2 = (TextView) view.findViewById(R.id.tv_agency_title_2);
		tvRender1 = (TextView) view.findViewById(R.id.tv_agency_case_render_1);
		tvRender2 = (TextView) view.findViewById(R.id.tv_agency_case_render_2);
		tvExplain1 = (TextView) view
				.findViewById(R.id.tv_agency_case_explain_1);
		tvExplain2 = (TextView) view
				.findViewById(R.id.tv_agency_case_explain_2);
		tvUnit1 = (TextView) view.findViewById(R.id.case_agency_unit_tv);
		tvUnit2 = (TextView) view.findViewById(R.id.project_agency_unit_tv);

		tvFeeLink = (TextView) view.findViewById(R.id.fee_standard_link);

		ll_ageency = (LinearLayout) view.findViewById(R.id.ll_ageency);

		// The keyboard manager is shared by the touch listener, onEditorAction and onFocusChange.
		imm = (InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		// Moving focus to the container makes an amount field lose focus, which triggers
		// onFocusChange before the keyboard is hidden. Returning false lets the touch continue to
		// other handlers.
		ll_ageency.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_ageency.requestFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});

		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		// Type 2 swaps the switch drawables, titles, explanations and fee link text; type 1 keeps
		// the layout's defaults.
		if (expertType == 2) {
			iv1.setBackgroundResource(R.drawable.checkbox_style_agency_tally);
			iv2.setBackgroundResource(R.drawable.checkbox_style_agency_tax);
			tvTitle1.setText("代理记账");
			tvTitle2.setText("代理纳税");
			tvRender1.setVisibility(View.INVISIBLE);
			tvRender2.setVisibility(View.INVISIBLE);
			tvExplain1.setText("参照当地规定的标准协商议定收费");
			tvExplain2.setText("参照当地规定的标准协商议定收费");
			tvFeeLink
					.setText(com.quataren.exp.R.string.accountant_fee_standard_link);
		} else if (expertType == 1) {
		}
		// Needed so links inside the fee-standard text respond to taps.
		tvFeeLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		Fee fee = new Fee();
		boolean iv_open = true;
		String name = "";
		// Tapping a row only shows an info dialog for type 1. Tapping a switch flips the item when
		// editable. Closing removes it from the map, clears a "0" amount, hides the field and
		// reports price -1. Opening shows and focuses the field, stores the amount via swichState,
		// and reports the parsed amount unless the text is exactly "" or "0".
		switch (v.getId()) {
		// 点击了案件代理
		case R.id.rl_agency_case_1:
			if (expertType == 1) {
				name = "案件代理";
				String str = name + "涉及按照具体情况协商收费，此处仅为" + name
						+ "最低收费信息，不可直接购买";
				PayStyleDialog dialog = new PayStyleDialog(getActivity(),
						R.style.PayStyleDialog, str, false);
				dialog.show();
			} else if (expertType == 2) {
			}
			break;
		// 切换案件代理
		case R.id.iv_agency_case_1:
			if (editable) {
				// The flag is flipped first, so iv_open holds the new state: true means the item
				// was just opened.
				openCaseAgency = !openCaseAgency;
				iv_open = openCaseAgency;
				if (!iv_open) {
					if (expertType == 1) {
						name = "案件代理";
						FeeNameMap.hashMap0.remove("案件代理");
					} else if (expertType == 2) {
						name = "代理记账";
						FeeNameMap.hashMap0.remove("代理记账");
					}
					// A leftover "0" is cleared so the field is empty when reopened.
					if (et_AgencyCotent.getText().toString().equals("0")) {
						et_AgencyCotent.setText("");
					}
					et_AgencyCotent.setVisibility(View.INVISIBLE);
					tvRender1.setVisibility(View.INVISIBLE);
					iv1.setSelected(false);
					Utility.showToastOpenOrClose(getActivity(), "关闭服务");
					swichState(2);
					fee.setFee_name(name);
					fee.setPrice(-1);
					Lpraminfo.onFeeChanged(fee);
				} else {
					iv1.setSelected(true);
					Utility.showToastOpenOrClose(getActivity(), "开通服务");
					swichState(1);
					if (expertType == 1) {
						name = "案件代理";
						et_AgencyCotent.setVisibility(View.VISIBLE);
						// Focusing the field triggers onFocusChange to show the keyboard. If the
						// user then leaves it empty, the focus loss closes the item again through
						// onClick.
						et_AgencyCotent.requestFocus();
						tvRender1.setVisibility(View.VISIBLE);
					} else if (expertType == 2) {
						et_AgencyCotent.setVisibility(View.VISIBLE);
						et_AgencyCotent.requestFocus();
						name = "代理记账";
					}
					// Only the exact strings "0" and "" are filtered out; for example, "150" is
					// reported as price 150.0.
					if (!et_AgencyCotent.getText().toString().equals("0"))
						if (!et_AgencyCotent.getText().toString().equals("")) {
							fee.setFee_name(name);
							fee.setPrice(Float.parseFloat(et_AgencyCotent
									.getText().toString()));
							Lpraminfo.onFeeChanged(fee);
						}
				}
			}
			break;
		// 点击项目代理
		case R.id.rl_agency_case_2:
			if (expertType == 1) {
				name = "项目代理";
				String str = name + "涉及按照具体情况协商收费，此处仅为" + name
						+ "最低收费信息，不可直接购买";
				PayStyleDialog dialog = new PayStyleDialog(getActivity(),
						R.style.PayStyleDialog, str, false);
				dialog.show();
			} else if (expertType == 2) {
			}
			break;
		// 切换项目代理
		case R.id.iv_agency_case_2:
			if (editable) {
				// Same as the first switch, but for the second item and its field.
				openProjectAgency = !openProjectAgency;
				iv_open = openProjectAgency;
				if (!iv_open) {
					if (expertType == 1) {
						name = "项目代理";
						FeeNameMap.hashMap0.remove("项目代理");
					} else if (expertType == 2) {
						name = "代理纳税";
						FeeNameMap.hashMap0.remove("代理纳税");
					}
					if (et_ProjectCotent.getText().toString().equals("0")) {
						et_ProjectCotent.setText("");
					}
					et_ProjectCotent.setVisibility(View.INVISIBLE);
					tvRender2.setVisibility(View.INVISIBLE);
					iv2.setSelected(false);
					Utility.showToastOpenOrClose(getActivity(), "关闭服务");
					swichState(4);
					fee.setFee_name(name);
					fee.setPrice(-1);
					Lpraminfo.onFeeChanged(fee);
				} else {
					iv2.setSelected(true);
					Utility.showToastOpenOrClose(getActivity(), "开通服务");
					swichState(3);
					if (expertType == 1) {
						et_ProjectCotent.setVisibility(View.VISIBLE);
						et_ProjectCotent.requestFocus();
						tvRender2.setVisibility(View.VISIBLE);
						name = "项目代理";
					} else if (expertType == 2) {
						et_ProjectCotent.setVisibility(View.VISIBLE);
						et_ProjectCotent.requestFocus();
						name = "代理纳税";
					}
					if (!et_ProjectCotent.getText().toString().equals("0"))
						if (!et_ProjectCotent.getText().toString().equals("")) {
							fee.setFee_name(name);
							fee.setPrice(Float.parseFloat(et_ProjectCotent
									.getText().toString()));
							Lpraminfo.onFeeChanged(fee);
						}
				}
			}
			break;
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Done notifies the host, then moves focus to the container, so onFocusChange reports
			// or closes this field's item. Returning false keeps the default editor handling.
			Lpraminfo.OnEditPranminfo();
			ll_ageency.requestFocus();
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time if the host does not implement the listener, before any
			// callback could use Lpraminfo.
			Lpraminfo = (ConsultationFragment.SavePraminfoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement savePragminfo");
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the two amount fields register this listener, so the cast holds. The switch below
		// maps the field to its fee name, switch image and open flag.
		EditText et = (EditText) v;
		String feeName = "";
		boolean iv_open = true;
		ImageView iv = null;
		switch (v.getId()) {
		case R.id.et_AgencyCotent:
			if (expertType == 1) {
				feeName = "案件代理";
			} else {
				feeName = "代理记账";
			}
			iv = iv1;
			iv_open = openCaseAgency;
			break;
		case R.id.et_ProjectCotent:
			if (expertType == 1) {
				feeName = "项目代理";
			} else {
				feeName = "代理纳税";
			}
			iv_open = openProjectAgency;
			iv = iv2;
			break;
		}
		// On focus loss, an empty or "0" amount on an open item calls onClick(iv), which flips the
		// flag to closed; editable is always true here, because the listener is only attached in
		// that case. Any other text is parsed and reported whatever the open flag is.
		if (!hasFocus) {
			if (et.getText().toString().equals("")
					|| et.getText().toString().equals("0")) {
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
			// Shows the keyboard when a field gains focus, including the focus requested by
			// onClick.
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}

	}
}
