/*
 * Edits one entry in a list of representative cases, where each entry pairs a month timestamp with
 * a description. The list arrives in the intent extras "CT" and "CD". In "add" mode the form
 * starts empty and saving appends a new pair; in any other mode the "position" extra picks the
 * pair to prefill and overwrite. Tapping the time field opens a date dialog cut down to year and
 * month, and the chosen month is written back as text. Saving checks that both fields are filled,
 * posts the whole list as a "cs" JSON array, and closes the screen once the server reports
 * success.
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

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.MyInputFilter;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCaseActivity extends Activity{
	
	protected static final String TAG=AddCaseActivity.class.getSimpleName();
	
	/**
	 * Current time in the GMT+8 zone, set once in onCreate; its year, month and day seed the date
	 * dialog.
	 */
	private Time time;
	private EditText cTime,cDescription;
	private DatePicker datePicker;
	/**
	 * The two lists run in parallel, so index i of ctimeList (timestamp strings) goes with index i
	 * of cdescriptionList. Both are replaced by the intent's lists in onCreate and must stay the
	 * same length.
	 */
	private ArrayList<String> ctimeList=new ArrayList<String>();
	private ArrayList<String> cdescriptionList=new ArrayList<String>();
	/**
	 * Index of the entry being edited. It is set only outside add mode, and -1 means the extra was
	 * missing.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcase);
		
		time=new Time("GMT+8");
		time.setToNow();
		
		cTime=(EditText) findViewById(R.id.et_cTime);
		cDescription=(EditText) findViewById(R.id.et_cDescription);
		cDescription.setFilters(new InputFilter[]{new MyInputFilter(200,this)});
		
		Intent intent=getIntent();
		// Any "what" value other than "add" selects edit mode. A missing extra makes
		// getStringExtra return null, and this equals call then throws.
		if(intent.getStringExtra("what").equals("add")){
			ctimeList=intent.getStringArrayListExtra("CT");
			cdescriptionList=intent.getStringArrayListExtra("CD");

			cTime.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CustomerDatePickerDialog datePickerDialog=new CustomerDatePickerDialog(AddCaseActivity.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so +1 gives the calendar month, and the
							// day is dropped. For example, year 2020 with monthOfYear 2 shows
							// 2020年3月, which add() and save() later parse with the pattern
							// yyyy年MM月.
							cTime.setText(String.valueOf(year)+"年"+String.valueOf(monthOfYear+1)+"月");
						}
					}, time.year, time.month, time.monthDay);
					datePicker=datePickerDialog.getDatePicker();																		
					// Keeps the picker from moving past the present moment.
					datePicker.setMaxDate(System.currentTimeMillis());
					datePickerDialog.show();
					LogUtil.d(TAG, "time.year="+time.year);
					LogUtil.d(TAG, "time.month="+time.month);
					datePickerDialog.updateDate(time.year, time.month+1,0);//初始化日期				
					// Searches the dialog's own view tree for its DatePicker, which the layout
					// fallback below needs.
					DatePicker dp = findDatePicker((ViewGroup)datePickerDialog.getWindow().getDecorView());
					// hide the day spinner so only year and month can be chosen
					try {
						// "mDaySpinner" is a private field of the platform DatePicker, read by
						// reflection. When it is absent, the fallback hides the third child of the
						// picker's first nested layout. That fallback is skipped when dp is null
						// or the layout has a different shape.
						Field field = datePicker.getClass().getDeclaredField("mDaySpinner");
						field.setAccessible(true);
						View dayPicker = (View) field.get(datePicker);
						dayPicker.setVisibility(View.GONE);
					} catch (Exception ex) {
						ex.printStackTrace();
						hideDayByLayout(dp);
					}
				}
			});
		}else{
			// position indexes both lists, so the prefill below throws if it is -1 or past the end
			// of either list.
			position=intent.getIntExtra("position", -1);
			ctimeList=intent.getStringArrayListExtra("CT");
			cdescriptionList=intent.getStringArrayListExtra("CD");
			// The stored value is a timestamp string, turned back into display text by
			// Util.ts2Date2.
			cTime.setText(Util.ts2Date2(ctimeList.get(position)));
			cDescription.setText(cdescriptionList.get(position));
			
			cTime.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CustomerDatePickerDialog datePickerDialog=new CustomerDatePickerDialog(AddCaseActivity.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
							cTime.setText(String.valueOf(year)+"年"+String.valueOf(monthOfYear+1)+"月");
						}
					}, time.year, time.month, time.monthDay);
					datePicker=datePickerDialog.getDatePicker();																		
					datePicker.setMaxDate(System.currentTimeMillis());
					datePickerDialog.show();
					LogUtil.d(TAG, "time.year="+time.year);
					LogUtil.d(TAG, "time.month="+time.month);
					datePickerDialog.updateDate(time.year, time.month+1,0);//初始化日期				
					DatePicker dp = findDatePicker((ViewGroup)datePickerDialog.getWindow().getDecorView());

					// This branch hides the day field only through the view-tree lookup and skips
					// the reflection path used in add mode. The lookup is skipped when the layout
					// has a different shape.
					hideDayByLayout(dp);
				}
			});
		}
	
		initActionBar();
	}
	
	/**
	 * Date dialog whose title shows only year and month as the user scrolls, matching the hidden
	 * day field.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog{
		
		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year ,int monthOfYear, int dayOfMonth){
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
	        // Replaces the default title update. month is zero-based, hence the +1.
	        setTitle(year + "年" + (month+1) + "月");  
		}	
	}
	 
	/**
	 * Hides the third child of the picker's first nested layout, the day field of the spinner
	 * layout. Nothing is hidden when dp is null or the layout has a different shape.
	 */
	private static void hideDayByLayout(DatePicker dp) {
		if(dp != null) {
			try {
				((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0))
				.getChildAt(2).setVisibility(View.GONE);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Depth-first search that returns the first DatePicker under group. It returns null when group
	 * is null or holds no DatePicker at any depth.
	 */
	private DatePicker findDatePicker(ViewGroup group) {  
        if (group != null) {  
            for (int i = 0, j = group.getChildCount(); i < j; i++) {  
                View child = group.getChildAt(i);  
                if (child instanceof DatePicker) {  
                    return (DatePicker) child;  
                } else if (child instanceof ViewGroup) {  
                    DatePicker result = findDatePicker((ViewGroup) child);  
                    if (result != null) return result;  
                }  
            }  
        }  
        return null;  
    }  

	
	/**
	 * Swaps the action bar for a custom view: the back control closes the screen and the
	 * right-hand text saves.
	 */
	private void initActionBar(){
		ActionBar actionBar=getActionBar();
		if(actionBar!=null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			
			LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionbarView=inflater.inflate(R.layout.actionbar_my_custom, null);
			
			ActionBar.LayoutParams layout=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionbarView, layout);
			
			actionbarView.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			TextView titleView=(TextView) actionbarView.findViewById(R.id.actionbar_custom_tv);
			titleView.setText("代表性案例");
			
			TextView tvRigth=(TextView) actionbarView.findViewById(R.id.actionbar_custom_right_tv);
			tvRigth.setText("保存");
			tvRigth.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads the mode from the intent again, so the same branch as in onCreate
					// decides between appending and overwriting.
					if(getIntent().getStringExtra("what").equals("add")){
						if(check()){
							add();
						}
					}else{
						if(check()){
							save();
						}
					}	
				}
			});
		
		}
	}
	
	/**
	 * Returns true only when both fields are non-empty after trimming; otherwise it shows a toast
	 * and returns false.
	 */
	private boolean check(){
		String timeStr=cTime.getText().toString().trim();
		String descriptionStr=cDescription.getText().toString().trim();
		
		if(timeStr==null||timeStr.equals("")||descriptionStr==null||descriptionStr.equals("")){	
			ToastUtils.makeText(getApplicationContext(), "输入不能为空！");
			return false;
		}
		return true;
	}
	
	/**
	 * Appends the new pair to both lists before building the request, so the payload holds every
	 * existing case plus the new one.
	 */
	private void add() {
		String url="http://server.example/exp/ModifyInfo.do?v=1.0.0";
		JSONObject params=new JSONObject();
		
		String timeStr=cTime.getText().toString().trim();
		String descriptionStr=cDescription.getText().toString().trim();
	
		// Stores the month as a timestamp string parsed with the same pattern the dialog writes.
		ctimeList.add(Util.date2TimeStamp(timeStr,"yyyy年MM月"));
		cdescriptionList.add(descriptionStr);
		
		try {
			JSONArray array=new JSONArray();
			for(int i=0;i<ctimeList.size();i++){
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("t", ctimeList.get(i));
				jsonobject.put("cd",cdescriptionList.get(i));
				array.put(jsonobject);
				
				params.put("cs", array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// On success both lists are emptied and the screen closes. On failure the pair
			// appended above is removed, so a later tap does not send it twice.
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
				public void onSuccess(JSONObject json) {
					ctimeList.clear();
					cdescriptionList.clear();
					finish();
					ToastUtils.makeText(getApplicationContext(), "保存成功!");
				}
				
				public void onFailure(int code, String description) {
					// The last element of each list is the one this call appended.
					ctimeList.remove(ctimeList.size()-1);
					cdescriptionList.remove(cdescriptionList.size()-1);
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwrites the pair at position in both lists and then posts the whole list, edited entry
	 * included.
	 */
	private void save() {
		String url="http://server.example/exp/ModifyInfo.do?v=1.0.0";
		JSONObject params=new JSONObject();
		
		String timeStr=cTime.getText().toString().trim();;
		String descriptionStr=cDescription.getText().toString().trim();
	
		String oldTime=ctimeList.get(position);
		String time=Util.date2TimeStamp(timeStr,"yyyy年MM月");
		String oldDescription=cdescriptionList.get(position);
		String description=descriptionStr;
		
		try {
			JSONArray array=new JSONArray();
			for(int i=0;i<ctimeList.size();i++){
				JSONObject jsonobject = new JSONObject();
				// Only the edited index takes the new values; every other entry is sent as it
				// stands.
				if(i==position){
					ctimeList.set(i, time);
					cdescriptionList.set(i, description);
					jsonobject.put("t",ctimeList.get(i));
					jsonobject.put("cd",cdescriptionList.get(i));
				}else{
					jsonobject.put("t", ctimeList.get(i));
					jsonobject.put("cd",cdescriptionList.get(i));
				}
				array.put(jsonobject);
			}
			params.put("cs", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
				public void onSuccess(JSONObject json) {
					ctimeList.clear();
					cdescriptionList.clear();
					finish();
					ToastUtils.makeText(getApplicationContext(), "保存成功!",Toast.LENGTH_LONG);
				}
				
				// Nothing is undone here, so the lists keep the values written at position above.
				public void onFailure(int code, String description) {
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
}
