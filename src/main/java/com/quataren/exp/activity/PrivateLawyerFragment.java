/*
 * Lets an expert turn one paid service on or off and edit its price; the service name is "私人律师"
 * for expert type 1 and "财税顾问" for type 2. The host activity must implement
 * ConsultationFragment.SavePraminfoListener. onAttach stores it, and it supplies the editable flag
 * and, when the screen is not editable, the expert type, and it receives every fee change.
 * Toggling the switch image and leaving the price field both send a Fee to the listener. Toggling
 * also records or removes the price in the shared FeeNameMap.hashMap0. UpdateConsultationDate
 * fills the view from saved fees.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;

public class PrivateLawyerFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

    private RelativeLayout ll_plawyer;

    private EditText et_PrivatePrice;
    private ImageView ivPrivateLaywer;
    /**
     * Whether the service is on; onClick flips it and UpdateConsultationDate sets it.
     */
    private boolean openPrivateLaywer = false;
    private boolean editable;
    private boolean dirty = false;
    private TextView tvTitle1;
    private InputMethodManager imm;
    private ConsultationFragment.SavePraminfoListener Lpraminfo;
    private int expertType;
    private TextView tv_Unit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_new_private_lawyer,
                container, false);
        // Read from the activity here; Lpraminfo was already set by onAttach, which runs before
        // this.
        editable = ((ConsultationFragment.SavePraminfoListener) getActivity()).getIsEditable();
        et_PrivatePrice = (EditText) view.findViewById(R.id.et_PrivatePrice);
        Util.setPricePoint(et_PrivatePrice);
        ivPrivateLaywer = (ImageView) view.findViewById(R.id.iv_private_laywer);
        ivPrivateLaywer.setOnClickListener(this);
        tvTitle1 = (TextView) view.findViewById(R.id.tv_private_title_1);
        tv_Unit = (TextView) view.findViewById(R.id.tvCase5);
        ll_plawyer = (RelativeLayout) view
                .findViewById(R.id.ll_plawyer);
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if (editable) {
            AppUser user = AppContext.getCurrentUser();
            // When editable, the type comes from the signed-in user; otherwise the listener
            // supplies it.
            expertType = user.getUserType();
        } else {
            expertType = Lpraminfo.getExpType();
        }
        // Type 2 relabels the title, while type 1 keeps the title from the layout.
        if (expertType == 2) {
            tvTitle1.setText("财税顾问");
        } else if (expertType == 1) {
        }
        et_PrivatePrice.setOnEditorActionListener(this);

        // Read-only: the price field is disabled and gets no focus listener, so onFocusChange
        // never sends a price.
        if (!editable) {
            et_PrivatePrice.setEnabled(false);
        } else {
            et_PrivatePrice.setOnFocusChangeListener(this);
        }
        ll_plawyer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the container pulls focus off the price field, which lets onFocusChange
                // send it, and hides the keyboard. Returning false lets the touch go on to other
                // handlers.
                ll_plawyer.requestFocus();
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        return view;
    }

    /**
     * Only a fee whose name matches the expert type is applied: it sets the formatted price, marks
     * the service on and shows the field. Other types or names leave the view unchanged.
     */
    public void UpdateConsultationDate(ArrayList<Fee> feeArrayList) {
        for (int i = 0; i < feeArrayList.size(); i++) {
            Fee fee = (Fee) feeArrayList.get(i);
            if (expertType == 1) {
                if (fee.getFee_name().equals("私人律师")) {
                    et_PrivatePrice.setText(CurrencyUtils.formatCurrency(getActivity(), fee.getPrice()));
                    ivPrivateLaywer.setSelected(true);
                    openPrivateLaywer = true;
                    et_PrivatePrice.setVisibility(View.VISIBLE);
                    tv_Unit.setText(getResources().getString(R.string.unit_week));
                }
            } else if (expertType == 2) {
                if (fee.getFee_name().equals("财税顾问")) {
                    et_PrivatePrice.setText(CurrencyUtils.formatCurrency(getActivity(), fee.getPrice()));
                    ivPrivateLaywer.setSelected(true);
                    openPrivateLaywer = true;
                    et_PrivatePrice.setVisibility(View.VISIBLE);
                    tv_Unit.setText(getResources().getString(R.string.unit_week));
                }

            }

        }
    }

    private void swichState(int flag) {
        switch (flag) {
            case 1:
                // Flag 1 is the on state and flag 2 the off state; the price is stored in the map
                // only when the field is not empty.
                tv_Unit.setText(getResources().getString(R.string.unit_week));
                if (expertType == 1) {
                    if (!et_PrivatePrice.getText().toString().equals("")) {
                        FeeNameMap.hashMap0.put("私人律师", et_PrivatePrice.getText().toString());
                    }
                } else if (expertType == 2) {
                    if (!et_PrivatePrice.getText().toString().equals("")) {
                        FeeNameMap.hashMap0.put("财税顾问", et_PrivatePrice.getText().toString());
                    }
                }
                break;
            case 2:
                tv_Unit.setText(getResources().getString(R.string.not_open));
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when the screen is read-only.
        if (!editable) {
            return;
        }
        Fee fee = new Fee();
        // name stays null for expert types other than 1 and 2.
        String name = null;
        if (expertType == 1) {
            name = "私人律师";
        } else if (expertType == 2) {
            name = "财税顾问";
        }
        switch (v.getId()) {
            case R.id.iv_private_laywer://私人律师
                openPrivateLaywer = !openPrivateLaywer;
                if (openPrivateLaywer) {
                    ivPrivateLaywer.setSelected(true);
                    et_PrivatePrice.setVisibility(View.VISIBLE);
                    et_PrivatePrice.requestFocus();
                    Utility.showToastOpenOrClose(getActivity(), "开通服务");
                    swichState(1);
                    // Opening sends the fee only when a price other than "0" is already typed;
                    // otherwise the price is sent later by onFocusChange, once the field loses
                    // focus.
                    if (!et_PrivatePrice.getText().toString().equals("0") && !et_PrivatePrice.getText().toString().equals("")) {
                        fee.setFee_name(name);
                        fee.setPrice(Float.parseFloat(et_PrivatePrice.getText().toString()));
                        Lpraminfo.onFeeChanged(fee);
                    }
                } else {
                    if (expertType == 1) {
                        FeeNameMap.hashMap0.remove("私人律师");
                    } else if (expertType == 2) {
                        FeeNameMap.hashMap0.remove("财税顾问");
                    }
                    // A lone "0" is cleared so the field is empty when the service is reopened.
                    if (et_PrivatePrice.getText().toString().equals("0")) {//过滤文本
                        et_PrivatePrice.setText("");
                    }
                    et_PrivatePrice.setVisibility(View.INVISIBLE);
                    ivPrivateLaywer.setSelected(false);
                    Utility.showToastOpenOrClose(getActivity(), "关闭服务");
                    swichState(2);
                    fee.setFee_name(name);
                    // Closing always sends the fee under the service name with price -1.
                    fee.setPrice(-1);
                    Lpraminfo.onFeeChanged(fee);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done tells the listener first; moving focus to the container then makes the field
            // lose focus, so onFocusChange sends the price.
            Lpraminfo.OnEditPranminfo();
            ll_plawyer.requestFocus();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Returning false leaves the editor's default action handling in place.
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            Lpraminfo = (ConsultationFragment.SavePraminfoListener) activity;
        } catch (ClassCastException e) {
            // A host without the listener interface fails here, at attach time, with a
            // ClassCastException that names it.
            throw new ClassCastException(activity.toString()
                    + " must implement savePragminfo");
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            EditText et = (EditText) v;
            String feeName = "";
            ImageView iv = null;
            boolean iv_open = true;
            // Only the price field is given this listener, so this case always matches.
            switch (v.getId()) {
                case R.id.et_PrivatePrice:
                    if (expertType == 1) {
                        feeName = "私人律师";
                    } else {
                        feeName = "财税顾问";
                    }
                    iv = ivPrivateLaywer;
                    iv_open = openPrivateLaywer;
                    break;
            }
            // An empty or "0" price while the service is on closes it by running onClick on the
            // switch, which sends price -1. Example: clearing the field and tapping elsewhere
            // turns the service off.
            if (et.getText().toString().equals("") || et.getText().toString().equals("0")) {
                if (iv_open) {
                    onClick(iv);
                }
            } else {
                Fee fee = new Fee();
                fee.setFee_name(feeName);
                // Any other text is parsed as a float and sent, and the service switch is left
                // unchanged.
                fee.setPrice(Float.parseFloat(et.getText().toString()));
                Lpraminfo.onFeeChanged(fee);
            }
        } else {
            // Gaining focus shows the soft keyboard.
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }

    }


}
