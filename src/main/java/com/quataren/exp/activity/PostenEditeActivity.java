/*
 * Edits one Posten record passed in through the intent extra "posten" and hands a result back to
 * the caller under "re_posten". onCreate builds the action bar, binds the views and then fills
 * them from the incoming record, so the views must exist before getLastPosten runs. The publish
 * time is chosen in a month-only date picker whose day column is hidden, and its text is parsed
 * back into a timestamp on save. Save reads the inputs into fields, validates them and returns a
 * freshly built Posten, while either back route returns the original record unchanged, also with
 * RESULT_OK.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.MyInputFilter;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.data.Posten;
import com.quataren.exp.utils.Tools;

import java.lang.reflect.Field;

public class PostenEditeActivity extends Activity{
	private Posten posten;
	private EditText etDescription;
	private EditText etJournal;
	private EditText etWebsite;
	private TextView tvTime;
	private String description;
	private String publishTime;
	private String journal;
	private String website;
	private Time time;
	private DatePicker datePicker;
	private final String TAG= PostenEditeActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posten_edite);
		// Current time in the GMT+8 zone; its year, month and day seed the picker each time it
		// opens.
		time = new Time("GMT+8");
        time.setToNow();
		initActionBar();
		initView();
		getLastPosten();
	}
	private void getLastPosten() {
		posten=(Posten) getIntent().getSerializableExtra("posten");
		etDescription.setText(posten.getContent());
		etJournal.setText(posten.getJournal());
		etWebsite.setText(posten.getUrl());
		// An empty timestamp leaves the time view as laid out instead of formatting it.
		if(!posten.getTimewstamp().equals(""))
		{
		tvTime.setText(Util.ts2Date2(posten.getTimewstamp()));}
		
	}
	private void initView() {
		etDescription = (EditText)findViewById(R.id.posten_edite_description_et);
		etDescription.setFilters(new InputFilter[]{ new MyInputFilter(200,this)} );
		tvTime = (TextView)findViewById(R.id.posten_edite_time_et);
		etJournal = (EditText)findViewById(R.id.posten_edite_journal_et);
		etWebsite = (EditText)findViewById(R.id.posten_edite_website_et);
		tvTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomerDatePickerDialog datePickerDialog = new CustomerDatePickerDialog(PostenEditeActivity.this, 
						
					      new DatePickerDialog.OnDateSetListener(){
					    	  public void onDateSet(DatePicker view,  
									int year, int monthOfYear,
									int dayOfMonth) {
					    		  // monthOfYear is zero-based, so 4 is shown as 5月; the day is
					    		  // dropped, keeping only year and month.
					    		  tvTime.setText(String.valueOf(year) +"年" +String.valueOf(monthOfYear + 1) + "月");
					    		  
					    		  
					    	  
					    	  }
					    	  },time.year,time.month,time.monthDay);
				  datePicker = datePickerDialog.getDatePicker();	 
				  // Caps the picker at the current moment so no future month can be chosen.
				  datePicker.setMaxDate(System.currentTimeMillis());;
				  //去掉默认布局中的日的布局
				 
				  datePickerDialog.show();
				  LogUtil.d(TAG, "time.year="+time.year);
				  LogUtil.d(TAG, "time.month="+time.month);
				  
				  
				  datePickerDialog.updateDate(time.year,time.month+1, 0);
				  // Found by searching the dialog's window, so the fallback below has a picker to
				  // walk if the reflection lookup fails.
				  DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
					try {
						// Hides the day column by reading the picker's private mDaySpinner field;
						// when that lookup fails, the catch walks fixed child indices of the found
						// picker instead, and if that layout differs too the error is only printed
						// and the day column stays visible.
						Field daySpinnerField = datePicker.getClass().getDeclaredField("mDaySpinner");
						daySpinnerField.setAccessible(true);
						View hideView = (View) daySpinnerField.get(datePicker);
						hideView.setVisibility(View.GONE);
					} catch (Exception ex) {
						ex.printStackTrace();
						try {
							((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					} 	
			}
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// 隐藏ActionBar的图标
				actionBar.setDisplayShowHomeEnabled(false);
			// 隐藏ActionBar默认的标题显示
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);

			// 自定义ActionBar的显示内容，来自actionbar_my_custom.xml
			View actionBarLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams 	layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			// 设置ActionBar后退按钮的事件
			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleverDateBack(posten);
					finish();
				}
			});
			((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv)).setText("发表物");
			// 设置ActionBar保存按钮事件
			TextView rightTv = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_right_tv);
			rightTv.setText("保存");
			rightTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getInputDate must run first, because both the check and the builder read the
					// fields it fills rather than the views; when a check fails nothing is
					// returned and the screen stays open.
					getInputDate();
					if(inputCheckIsOK()){
					deleverDateBack(getCurrentEditedPosten());
					finish();}
				}
			
			});
			
		}
	}
	/**
	 * Stores the given record, which may be the untouched incoming one, and sets RESULT_OK; every
	 * caller finishes right after, so this is the result the calling screen receives.
	 */
	private void deleverDateBack(Posten posten){
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
		bundle.putSerializable("re_posten", posten );
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);}
	
	/**
	 * Builds a new Posten from the fields cached by getInputDate; the time text goes back through
	 * Util.date2TimeStamp with the pattern yyyy年MM月, the year and month shape the picker writes,
	 * and an empty time stores an empty timestamp.
	 */
	private Posten getCurrentEditedPosten() {
		Posten posten = new Posten();
		posten.setContent(description);
		posten.setJournal(journal);
		if(!publishTime.equals("")){
		posten.setTimewstamp(Util.date2TimeStamp(publishTime, "yyyy年MM月"));}else{
			posten.setTimewstamp("");}
		posten.setUrl(website);
		return posten;
	}
	private void getInputDate(){
	description = etDescription.getText().toString().trim();
	publishTime = tvTime.getText().toString();
	journal = etJournal.getText().toString().trim();
	website = etWebsite.getText().toString().trim();
}
	@Override 
    public void onBackPressed() {
            deleverDateBack(posten);
            finish();
    }
	/**
	 * Checks run in order and stop at the first failure, each showing one toast: description,
	 * time, journal, then the journal's characters via Util.checkRegisterInput. The website is not
	 * checked, so it may be empty.
	 */
	private boolean inputCheckIsOK() {
			boolean isChecked = false;
			if (Tools.isEmpty(description)) {
				ToastUtils.makeText(this, "您还未输入发表物简介", Toast.LENGTH_SHORT);
			} else if (Tools.isEmpty(publishTime)) {
				ToastUtils.makeText(this, "您还未输入发表时间", Toast.LENGTH_SHORT);
			} else if (Tools.isEmpty(journal)) {
				ToastUtils.makeText(this, "您还未输入发表期刊,杂志", Toast.LENGTH_SHORT);
			} else if (!Util.checkRegisterInput(journal)) {
				ToastUtils.makeText(this, "发表期刊,杂志只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头",
						Toast.LENGTH_SHORT);
			} else {
				isChecked = true;
			}
			return isChecked;
		}
	/**
	 * Keeps the dialog title in year and month form as the user scrolls, matching the hidden day
	 * column; month is zero-based, hence the +1.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog
    {
 
        public CustomerDatePickerDialog(Context context,
                OnDateSetListener callBack, int year, int monthOfYear,
                int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
 
        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            setTitle(year + "年" + (month + 1) + "月" );
        }
 
    }
	 /**
	  * Depth-first search in child order; returns the first DatePicker found, or null when group
	  * is null or none exists.
	  */
	 private DatePicker findDatePicker(ViewGroup group) {
		    if (group != null) {
		      for (int i = 0, j = group.getChildCount(); i < j; i++) {
		        View child = group.getChildAt(i);
		        if (child instanceof DatePicker) {
		          return (DatePicker) child;
		        } else if (child instanceof ViewGroup) {
		          DatePicker result = findDatePicker((ViewGroup) child);
		          if (result != null)
		            return result;
		        }
		      }
		    }
		    return null;
		  }
}
