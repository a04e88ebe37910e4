/*
 * Lets the user pick a start date and an end date, then shows the span between them in days, in
 * weeks plus leftover days, and in the text from DateUtil's month calculation. The picked dates
 * live only as year-month-day strings in two TextViews. The calculate branch reads those strings
 * back and passes them with the "yyyy-MM-dd" pattern to DateUtil for millisecond values. Reset
 * clears both strings and hides the result block, so calculate is blocked until both dates are
 * picked again.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.utils.DateUtil;
import com.quataren.exp.utils.DoubleDatePickerDialogEnd;
import com.quataren.exp.utils.DoubleDatePickerDialogStart;

import java.text.ParseException;
import java.util.Calendar;

public class CalculatorDayCountFragment extends Fragment implements View.OnClickListener {

    private View view;

    /**
     * tv_start and tv_end also store the chosen dates; empty text means that date has not been
     * chosen.
     */
    private TextView tv_start, tv_end, tv_calculator, tv_reload;

    // 结果
    private LinearLayout linearResult;
    private TextView result_day;
    private TextView result_week;
    private TextView result_month;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calculatorday, container, false);
        initView();
        return view;
    }

    private void initView() {
        tv_start = (TextView) view.findViewById(R.id.calcultorday_start);
        tv_end = (TextView) view.findViewById(R.id.calcultorday_end);
        tv_calculator = (TextView) view.findViewById(R.id.calcultorday_bt_calcultor);
        tv_reload = (TextView) view.findViewById(R.id.calcultorday_bt_reload);
        linearResult = (LinearLayout) view.findViewById(R.id.calcultorday_result);
        result_day = (TextView) view.findViewById(R.id.calcultorday_result_day);
        result_week = (TextView) view.findViewById(R.id.calcultorday_result_week);
        result_month = (TextView) view.findViewById(R.id.calcultorday_result_month);

        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        tv_reload.setOnClickListener(this);
        tv_calculator.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calcultorday_start:
                // 开始时间
                Calendar c = Calendar.getInstance();
                // The dialog is seeded with the current year, month and day read from a fresh
                // Calendar.
                new DoubleDatePickerDialogStart(
                        getActivity(), 0,
                        new DoubleDatePickerDialogStart.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker startDatePicker,
                                                  int startYear, int startMonthOfYear, int startDayOfMonth) {
                                // Picker months are 0-based, hence the + 1. Months and days are
                                // not zero-padded, so single digits stay one character.
                                tv_start.setText(startYear
                                        + "-"
                                        + (startMonthOfYear + 1)
                                        + "-"
                                        + startDayOfMonth);
                            }
                        }, c.get(Calendar.YEAR), // 传入年份
                        c.get(Calendar.MONTH), // 传入月份
                        c.get(Calendar.DAY_OF_MONTH), // 传入天数
                        true
                ).show();
                break;
            case R.id.calcultorday_end:
                Calendar c1 = Calendar.getInstance();
                // Works like the start branch, but writes its result into tv_end.
                new DoubleDatePickerDialogEnd(getActivity(), 0,
                        new DoubleDatePickerDialogEnd.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker startDatePicker,
                                                  int startYear, int startMonthOfYear, int startDayOfMonth) {
                                tv_end.setText(startYear + "-"
                                        + (startMonthOfYear + 1) + "-"
                                        + startDayOfMonth);
                            }
                        }, c1.get(Calendar.YEAR), // 传入年份
                        c1.get(Calendar.MONTH), // 传入月份
                        c1.get(Calendar.DAY_OF_MONTH), // 传入天数
                        true
                )
                        .show();
                break;
            // 重置
            case R.id.calcultorday_bt_reload:
                // Clearing both texts puts the calculate branch back into its "pick a date"
                // toasts.
                tv_end.setText("");
                tv_start.setText("");
                linearResult.setVisibility(View.GONE);
                break;
            // 计算
            case R.id.calcultorday_bt_calcultor:
                // Appending "" turns the CharSequence into a String so equals compares text. An
                // empty start or end stops here with a toast, before anything is parsed or shown.
                if ("".equals(tv_start.getText() + "")) {
                    ToastUtils.makeText(getActivity(), "请选择开始时间");
                    break;
                }
                if ("".equals(tv_end.getText() + "")) {
                    ToastUtils.makeText(getActivity(), "请选择结束时间");
                    break;
                }
                // The block is shown before parsing, so on a ParseException it stays visible with
                // its earlier text.
                linearResult.setVisibility(View.VISIBLE);
                try {
                    long startTime = DateUtil.transferStringDateToLong("yyyy-MM-dd",
                            tv_start.getText() + "");
                    long endTime = DateUtil.transferStringDateToLong("yyyy-MM-dd",
                            tv_end.getText() + "");
                    // The cast keeps the sign of the day difference. Tag holds that signed value
                    // after countDay is made non-negative below.
                    int countDay = (int) DateUtil.CalculateDayforTwoDate(startTime, endTime);
                    int Tag = countDay;
                    result_day.setText(countDay + "天");
                    // The month text comes from the raw strings, not from the parsed millis.
                    String countMonth = DateUtil.CalculateMonthforTwoDate(tv_start.getText() + "", tv_end.getText() + "");
                    result_month.setText(countMonth+"");
                    // Dropping the sign keeps / and % non-negative, and the minus is added back
                    // afterwards. For example, -17 becomes 17, which is 2 weeks and 3 days, shown
                    // as "-2周3天". A value of -3 gives "-0周3天".
                    countDay = Math.abs(countDay);
                    int weekCount = countDay / 7;
                    int weekday = countDay % 7;
                    if (Tag < 0) {
                        result_week.setText("-" + weekCount + "周"
                                + weekday + "天");
                    }else {
                        result_week.setText(weekCount + "周"
                                + weekday + "天");
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged; no toast is shown.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
