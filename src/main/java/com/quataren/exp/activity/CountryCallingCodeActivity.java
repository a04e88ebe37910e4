/*
 * Lets the user pick a country and its calling code from a list, and returns the choice to the
 * caller as an activity result. On create, entries are parsed from the country_calling_code.xml
 * asset and each gets an upper-case sort letter from the pinyin of its name. The entries are then
 * sorted and handed to an adapter. The adapter doubles as a SectionIndexer keyed by that letter's
 * character code, which both the row headers and the side letter bar use to find the first row of
 * each letter.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quataren.common.data.CountryCallingCode;
import com.quataren.common.utils.PinyinComparatorForCallingCode;
import com.quataren.exp.R;
import com.quataren.exp.utils.CharacterParser;
import com.quataren.exp.widget.SideBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CountryCallingCodeActivity extends Activity {

	private ListView listView;
	private CountryCallingCodeAdapter mAdapter;
	private List<CountryCallingCode> callingCodesList;
	private SideBar sideBar;
	private CharacterParser characterParser;
	private PinyinComparatorForCallingCode pinyinComparator;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_calling_code);
		initActionBar();
		initView();
	}

	/**
	 * Replaces the standard action bar with a custom layout whose back control finishes the
	 * activity.
	 */
	private void initActionBar() {
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_my_custom, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBarLayout.findViewById(R.id.actionbar_custom_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView title = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_custom_tv);
		title.setText("选择地区");
	}
	
	private void initView() {
		characterParser = CharacterParser.getInstance();  
		pinyinComparator = new PinyinComparatorForCallingCode(); 
		listView = (ListView) findViewById(R.id.country_calling_code_lv);
		sideBar = (SideBar)findViewById(R.id.country_calling_code_sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置 
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// s.charAt(0) is the section key, so the letter bar and the rows' sort letters
				// must use the same characters; -1 means no row has that letter and the list stays
				// where it is.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		getlocaData();
		// 根据a-z进行排序源数据  
        Collections.sort(callingCodesList, pinyinComparator);  
		// getView shows a letter header only at the first row carrying that letter, so rows with
		// the same letter need to sit together after this sort.
		mAdapter = new CountryCallingCodeAdapter(this, callingCodesList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen name and code go back as the country and code extras with RESULT_OK.
				CountryCallingCode callingCode = (CountryCallingCode)mAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("country", callingCode.getName());
				intent.putExtra("code", callingCode.getCode());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**   
	 * 解析xml文件
	 */
	private void getlocaData() {
		try {
			XmlPullParserFactory pullParserFactory;
			CountryCallingCode countryCallingCode = null;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(getAssets().open("country_calling_code.xml"),
					"UTF-8");
			int eventType = xmlPullParser.getEventType();
	        // Walks the parser's events: the list is created at document start, a country start
	        // tag opens a new entry, name and code tags fill it, and the country end tag adds it
	        // to the list.
	        while (eventType != XmlPullParser.END_DOCUMENT) {  
	            switch (eventType) {  
	            case XmlPullParser.START_DOCUMENT:  
	            	callingCodesList = new ArrayList<CountryCallingCode>();  
	                break;  
	            case XmlPullParser.START_TAG:  
	                String nodeName = xmlPullParser.getName();  
	                // name and code tags write into the most recent country entry, so they must
	                // appear inside a country element.
	                if ("country".equals(nodeName)) {  
	                	countryCallingCode = new CountryCallingCode();  
	                } else if ("name".equals(nodeName)) {  
	                	String name = null;
						name = xmlPullParser.nextText();
	                	countryCallingCode.setName(name);
	                    String pinyin = characterParser.converterToPinYin(name);  
                        // The sort letter is the upper-cased first pinyin character; e.g. pinyin
                        // beginning with b gives B, while a digit or other symbol gives #.
                        String sortString = pinyin.substring(0, 1).toUpperCase();  
	                     // 正则表达式，判断首字母是否是英文字母  
                        if (sortString.matches("[A-Z]")) {  
                        	countryCallingCode.setSortLetters(sortString.toUpperCase());  
                        } else {  
                        	countryCallingCode.setSortLetters("#");  
                        }  
	                } else if ("code".equals(nodeName)) {  
	                	countryCallingCode.setCode(xmlPullParser.nextText());  
	                }  
	                break;  
	            case XmlPullParser.END_TAG:  
	                if ("country".equals(xmlPullParser.getName())) {  
	                    callingCodesList.add(countryCallingCode);
	                }  
	                break;  
	            }  
	            eventType = xmlPullParser.next();  
	        }  
		} catch (XmlPullParserException e) {
			// Parse and read errors are only printed; entries added before the error remain in the
			// list.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public class CountryCallingCodeAdapter extends BaseAdapter implements SectionIndexer {
		private Context context;
		private List<CountryCallingCode> list;
		private LayoutInflater inflater;

		public CountryCallingCodeAdapter(Context context, List<CountryCallingCode> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = inflater.inflate(R.layout.country_calling_code_list_item, null);
			TextView tvLetter = (TextView) view
					.findViewById(R.id.section_title);
			TextView tvCountryName = (TextView) view
					.findViewById(R.id.country_calling_code_country_name);
			TextView tvCode = (TextView) view
					.findViewById(R.id.country_calling_code_country_code);

			CountryCallingCode callingCode = list.get(position);
			if (list.size() > 0) {
				
                //获取当前字母在字母表位置  
				int section = getSectionForPosition(position);
                //如果当前位置等于该分类首次出现的位置  
				if (position == getPositionForSection(section)) {
					// Example: a row whose sort letter is B has section 66; if
					// getPositionForSection(66) returns this row's position, it is the first B and
					// shows the header.
					tvLetter.setVisibility(View.VISIBLE);
					tvLetter.setText(callingCode.getSortLetters());
				} else {
					tvLetter.setVisibility(View.GONE);
				}
				tvCountryName.setText(callingCode.getName());
				tvCode.setText(callingCode.getCode());
			}
			return view;
		}

        @Override  
        public Object[] getSections() {  
            return null;  
        }  

		// 根据Section(首字母的int值)获取该首字母第一次出现的位置
		@Override
		public int getPositionForSection(int sectionIndex) {
			// Linear scan from the top, so it returns the first match, costs time in proportion to
			// the list length, and gives -1 when no row has that letter.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}
			return -1;
		}

		// 根据position获取该条目首字母的值
		@Override
		public int getSectionForPosition(int position) {
			// Returns the character code of the sort letter, e.g. 35 for #, which is the same key
			// getPositionForSection compares against.
			return list.get(position).getSortLetters().charAt(0);
		}

	}
}
