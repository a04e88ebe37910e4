/*
 * Computes the date that lies a given number of days before or after a chosen base date. The user
 * picks the base date in a picker dialog, picks a direction from a list filled from the
 * calculator_spingarr string array, and types the day count. Calculate checks that all three are
 * filled, parses the base date, and passes the date, the count and PositionTag to
 * DateUtil.TimeSub, then shows the returned text. The direction dialog writes both the visible
 * label and PositionTag. Reset clears the label and the other inputs but leaves PositionTag as it
 * was.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.utils.DateUtil;
import com.quataren.exp.utils.DoubleDatePickerDialogStart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalculatorTimeFragment extends Fragment implements View.OnClickListener {

    // 前后选择container
    private LinearLayout linear_positon;
    // 时间选择container
    private LinearLayout linear_time;
    // 结果container
    private LinearLayout linear_result;
    // 天数
    private EditText et_dayCount;
    // 时间
    private TextView tv_time;
    // 前后
    private TextView tv_position;
    // 结果时间
    private TextView tv_result;

    // 计算
    private TextView tv_calculator;
    // 重置
    private TextView tv_reload;

    // 前后选择dialog
    private android.app.AlertDialog dialog;
    // 前后的表识
    private String PositionTag = "0";

    /**
     * Root view inflated in onCreateView; initView looks up every child through it.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calculatortime, container, false);
        initView();
        return view;
    }

    private void initView() {
        linear_positon = (LinearLayout) view.findViewById(R.id.calculatortime_postion_linear);
        linear_time = (LinearLayout) view.findViewById(R.id.calculatortime_time_linear);
        linear_result = (LinearLayout) view.findViewById(R.id.calculatortime_result_linear);

        et_dayCount = (EditText) view.findViewById(R.id.calculatortime_edit_daycount);
        tv_time = (TextView) view.findViewById(R.id.calculatortime_time);
        tv_position = (TextView) view.findViewById(R.id.calculatortime_postion);
        tv_result = (TextView) view.findViewById(R.id.calculatortime_result);

        tv_calculator = (TextView) view.findViewById(R.id.calculatortime_bt_calcultor);
        tv_reload = (TextView) view.findViewById(R.id.calculatortime_bt_reload);

        // The whole row containers, not the text views inside them, receive the clicks for picking
        // direction and date.
        linear_positon.setOnClickListener(this);
        linear_time.setOnClickListener(this);
        tv_calculator.setOnClickListener(this);
        tv_reload.setOnClickListener(this);
    }

    // 选择dialog
    private void DialogPositon() {
        // A new dialog is built on every tap and kept in the field so the item click handler can
        // dismiss it.
        dialog = new android.app.AlertDialog.Builder(getActivity()).create();
        // This local view shadows the root view field and holds only the dialog layout.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.calculatortime_dialog, null);
        ListView list = (ListView) view
                .findViewById(R.id.calculatortime_dialog_list);
        final String[] array = getResources().getStringArray(R.array.calculator_spingarr);
        // With an empty array the dialog still opens, but its list is empty and has no click
        // handler, so the label and PositionTag stay unchanged.
        if (array.length != 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_list_item_1, array);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // PositionTag becomes the tapped index as text; for example, the second entry
                    // gives "1". What each index means to TimeSub follows the order of entries in
                    // calculator_spingarr.
                    tv_position.setText(array[position]);
                    dialog.dismiss();
                    PositionTag = position + "";
                }
            });
        }
        dialog.setView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calculatortime_time_linear:
                Calendar c = Calendar.getInstance();
                new DoubleDatePickerDialogStart(
                        getActivity(), 0,
                        new DoubleDatePickerDialogStart.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker startDatePicker,
                                                  int startYear, int startMonthOfYear, int startDayOfMonth) {
                                // The month is shifted from the picker's 0-based value and nothing
                                // is zero-padded, matching the day-count page.
                                tv_time.setText(startYear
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
            case R.id.calculatortime_postion_linear:
                DialogPositon();
                break;
            case R.id.calculatortime_bt_calcultor:
                // Checks run in the order time, direction, count; the first empty one shows its
                // toast and stops the calculation.
                if ("".equals(tv_time.getText() + "")) {
                    ToastUtils.makeText(getActivity(), "时间不能为空");
                    break;
                }
                if ("".equals(tv_position.getText() + "")) {
                    ToastUtils.makeText(getActivity(), "请选择前后");
                    break;
                }
                // Only emptiness is checked here; Integer.parseInt throws NumberFormatException on
                // text that is not an int, and that exception is caught below.
                if ("".equals(et_dayCount.getText() + "")) {
                    ToastUtils.makeText(getActivity(), "间隔天数不能为空");
                    break;
                }
                // The block is shown before parsing, so after either caught exception it stays
                // visible with its earlier text.
                linear_result.setVisibility(View.VISIBLE);
                // SimpleDateFormat ignores the letter count for number fields when parsing, so the
                // unpadded picker text still parses.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dstr = tv_time.getText() + "";
                try {
                    Date date = sdf.parse(dstr);
                    // TimeSub receives the parsed base date, the typed count and the direction
                    // index string, and its return value is shown as-is.
                    String result = DateUtil.TimeSub(date,
                            Integer.parseInt(et_dayCount.getText() + ""),
                            PositionTag);
                    tv_result.setText(result);
                } catch (ParseException e) {
                    // A date that fails to parse is only logged; no toast is shown.
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    ToastUtils.makeText(getActivity(), "间隔天数格式不正确");
                }
                break;
            case R.id.calculatortime_bt_reload:
                // PositionTag is not reset here. With tv_position empty, calculate stops at the
                // direction check until a new choice rewrites both.
                et_dayCount.setText("");
                tv_position.setText("");
                tv_time.setText("");
                linear_result.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
