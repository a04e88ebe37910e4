/*
 * Shows an organisation's document types: top-level types fill a radio group, and checking one
 * loads its second-level entries into a list drawn by ManagerFileAdapter. The right title button
 * toggles an edit mode that shows a checkbox per row and a bottom bar. In that mode one checked
 * row can be moved up or down locally or deleted on the server, and the confirm button saves the
 * whole list order. Typing a name in the text field and pressing send adds a new top-level type
 * and reloads the radio group. Radio button ids equal their index into list_ftid, and the two
 * selection lists are refilled as a side effect of the adapter drawing a checked row.
 */
package com.quataren.exp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.QueryFileTypeAdapter;
import com.quataren.exp.data.ManagerFileChangeData;
import com.quataren.exp.data.QueryFileType;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerFileActivity extends GStoneBaseActivity implements
		OnClickListener {
	private RadioGroup  listview_type;
	private EditText   edit_type;
	private ListView   listview_file;
	private LinearLayout linearLayout_bottom;
	private ImageView  imag_up,image_down;
	private TextView   tv_delete,tv_confirm;
	private CheckBox   checkBox;
	private ManagerFileAdapter adapter_file;
	private QueryFileTypeAdapter adapter_type;
	String uri;
	/**
	 * Entries of the current top-level type in display order; the adapter holds this same list, so
	 * reordering it here reorders the rows.
	 */
	private List<QueryFileType> list_file=new ArrayList<QueryFileType>();
	/**
	 * Sent as tl: 1 when loading top-level types, 2 when loading the entries under one type.
	 */
	private int type_level=1;
	/**
	 * Parent id sent when loading top-level types; nothing here changes it from 0.
	 */
	private  int fa_typeid=0;
	/**
	 * Maps a radio button's index, which is also its view id, to that type's tid, sent as ftid
	 * when loading its entries.
	 */
	private List<Integer> list_ftid=new ArrayList<Integer>();
	int rightcount = 0 ;
	private List<ManagerFileChangeData> list_changedata=new ArrayList<ManagerFileChangeData>();
	/**
	 * 1 in view mode, where tapping a row opens it; 0 in edit mode, where a tap only shows this
	 * value in a toast.
	 */
	private int flag = 1;
	/**
	 * Holds at most one tid, that of the checked row, and is sent as the delete request's list.
	 */
	private List<String>  list_deleteid=new ArrayList<String>();
	/**
	 * Holds at most one row index, the checked row, which the up and down arrows read.
	 */
	private List<Integer>  list_movepositon=new ArrayList<Integer>();
	/**
	 * Incremented before each add request and sent as the new type's order value o.
	 */
	int Addcount = 0;
	private List<QueryFileType> list_type =new ArrayList<QueryFileType>();
	/**
	 * Keyed by row index; a checkbox click clears every entry before setting one, so at most one
	 * value is true.
	 */
	public HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private int temp=-1;
	/**
	 * Index of the checked radio button, not a tid; it is passed back to getFileList after a save
	 * or delete.
	 */
	private int ftid;
	private List beSelectedData = new ArrayList();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_file);
		initViews();
		AppUser appuser=new AppUser(getApplicationContext());
		uri=appuser.getUri();
		Log.i("Tag", "uri------>"+uri);
		// Loads the top-level types, whose handler in turn loads the entries of the first type.
		getTypeData();
	}
	private void initViews() {
		setTitle("机构文件");
		setLeftDrawable(R.drawable.back);
		setRightTitle("编辑");
		listview_type=(RadioGroup) findViewById(R.id.manager_list_type);
		edit_type=(EditText) findViewById(R.id.manager_edt_type);
		listview_file=(ListView) findViewById(R.id.manager_file_listfile);
		linearLayout_bottom=(LinearLayout) findViewById(R.id.manager_liner_bottom);
		imag_up=(ImageView) findViewById(R.id.manager_file_image_up);
		image_down=(ImageView) findViewById(R.id.manager_file_image_down);
		tv_delete=(TextView) findViewById(R.id.manager_file_tv_delete);
		tv_confirm=(TextView) findViewById(R.id.manager_file_tv_confirm);
		imag_up.setOnClickListener(this);
		image_down.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		// Switching type returns to view mode and empties the rows before the new entries arrive.
		// checkedId works as an index because getTypeData sets each button's id to its position.
		listview_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setRightTitle("编辑");
				linearLayout_bottom.setVisibility(View.GONE);
				flag=1;
				rightcount=0;
				list_file.clear();
				initfileList("1");
				getFileList(checkedId);
				edit_type.clearFocus();
				ftid=checkedId;
			}
		});
		listview_file.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int positon,
					long arg3) {
				ToastUtils.makeText(getApplicationContext(), flag+"");
				checkBox=(CheckBox) view.findViewById(R.id.manager_file_list_checkbox);
				// Only view mode opens the reader, passing the entry's tid, name and dd text as
				// extras.
				if(flag==1){
					Intent intent = new Intent(getApplicationContext(),
							FileReaderActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("id", list_file.get(positon).getTid());
					bundle.putString("title", list_file.get(positon).getTn());
					bundle.putString("des", list_file.get(positon).getDd());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		edit_type.setImeOptions(EditorInfo.IME_ACTION_SEND);
		edit_type.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The send action adds a type named by the field's text. Returning false leaves
				// the editor's default handling in place.
				if(actionId==EditorInfo.IME_ACTION_SEND){
					Addcount++;
					getAddFileType();
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onRightClick() {
		super.onRightClick();
		// rightcount's parity picks the mode: even enters edit mode, odd leaves it. Changing type
		// resets it to 0 and a successful save or delete increments it, so the next right click
		// reads the parity they leave behind.
		if(rightcount%2==0){
			// Enter edit mode: show the bottom bar and redraw the rows with checkboxes, which also
			// clears any earlier selection.
			setRightTitle("取消");
			linearLayout_bottom.setVisibility(View.VISIBLE);
			flag=0;
			initfileList("0");
		}else{
			setRightTitle("编辑");
			linearLayout_bottom.setVisibility(View.GONE);
			flag=1;
			initfileList("1");
		}
		rightcount++;
	}
	private void getTypeData() {
		// Requests level-1 types under fa_typeid, rebuilds the radio group from scratch, then
		// loads the entries of index 0. If the array is empty, no buttons are made and no entries
		// are loaded. A missing c or d key makes getString throw, and the exception is only
		// printed.
		type_level=1;
		String url = "http://docs.example/exp/QueryDeptDocTypes.do?v=1.0.0"
				+ String.format("&tl=%1$s", type_level) + String.format("&ftid=%1$s", fa_typeid);
		HttpManager.getInstance().getWithNoToast(getApplicationContext(), url,
				new IJSONCallback() {

					@Override
					public void onSuccess(JSONObject json) {
						JSONArray array;
						try {
							String c = json.getString("c");
							String d = json.getString("d");
							array = json.optJSONArray("li");
							list_type.clear();
							// Old entries and selection are dropped first, so the list stays empty
							// until getFileList fills it.
							list_file.clear();
							initfileList("1");
							list_ftid.clear();
							listview_type.removeAllViews();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								int ftid2 = object.getInt("ftid");
								QueryFileType queryFileType=new QueryFileType();
								queryFileType.setDoo(object.getString("do"));
								queryFileType.setFtid(object.getString("ftid"));
								queryFileType.setO(object.getString("o"));
								queryFileType.setTid(object.getString("tid"));
								queryFileType.setTl(object.getString("tl"));
								queryFileType.setTn(object.getString("tn"));
								queryFileType.setTs(object.getString("t"));
								queryFileType.setDd(object.optString("dd"));
								// Position i in list_ftid matches the radio button given id i
								// below.
								list_ftid.add(object.getInt("tid"));
								list_type.add(queryFileType);
							}
							Log.i("Tag", "list_type--->"+list_type.toString());
							if(list_type.size()>0){
								for(int i=0;i<list_type.size();i++){
									RadioButton temp=new RadioButton(getApplicationContext());
									temp.setBackgroundResource(R.drawable.managerfile_type_radiobg);
									temp.setButtonDrawable(android.R.color.transparent);
									temp.setPadding(80, 0, 0, 0);
									temp.setText(list_type.get(i).getTn());
									temp.setTextColor(R.drawable.managerfile_textcolor);
									// The id equals the index, which onCheckedChanged passes
									// straight to getFileList.
									temp.setId(i);
									listview_type.addView(temp,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
								}
								list_type.clear();
								// Loads the first type's entries without checking a button, so
								// ftid keeps its default 0 or the last index checked.
								getFileList(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int errorCode, String desc) {
						ToastUtils.makeText(getApplicationContext(), desc);
					}
				});
	}
	private void getFileList(int position) {
		// position indexes list_ftid: checking the third button passes 2, and list_ftid.get(2) is
		// sent as ftid. Entries are appended to list_file, so callers clear it first; afterwards
		// the rows are redrawn in view mode.
		type_level=2;
		String url = "http://docs.example/exp/QueryDeptDocTypes.do?v=1.0.0"
				+ String.format("&tl=%1$s", type_level) + String.format("&ftid=%1$s", list_ftid.get(position));
		HttpManager.getInstance().getWithNoToast(getApplicationContext(), url,
				new IJSONCallback() {

					@Override
					public void onSuccess(JSONObject json) {
						JSONArray array;
						try {
							String c = json.getString("c");
							String d = json.getString("d");
							array = json.optJSONArray("li");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								QueryFileType queryFileType=new QueryFileType();
								queryFileType.setDoo(object.getString("do"));
								queryFileType.setFtid(object.getString("ftid"));
								queryFileType.setO(object.getString("o"));
								queryFileType.setTid(object.getString("tid"));
								queryFileType.setTl(object.getString("tl"));
								queryFileType.setTn(object.getString("tn"));
								queryFileType.setTs(object.getString("t"));
								queryFileType.setDd(object.getString("dd"));
								list_file.add(queryFileType);
							}
							// Rebuilding the adapter also resets the selection map to one false
							// entry per loaded row.
							initfileList("1");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int errorCode, String desc) {
						ToastUtils.makeText(getApplicationContext(), desc);
					}
				});
	}
	
	private void initfileList(String Tag) {
		// Tag "0" shows checkboxes and "1" hides them. Recreates isSelected with one false entry
		// per current row and empties both selection lists. It runs whenever the rows or the mode
		// change, so any earlier pick is forgotten.
		if(isSelected!= null){
			isSelected = null;
        }
       isSelected = new HashMap<Integer, Boolean>();
       list_deleteid.clear();
       list_movepositon.clear();
        for(int i=0;i<list_file.size();i++)
        {
       	 isSelected.put(i, false);
        }
		 adapter_file=new ManagerFileAdapter(list_file, getApplicationContext(), Tag,null);
		listview_file.setAdapter(adapter_file);
		adapter_file.notifyDataSetChanged();
	}

	/**
	 * Draws entry titles and, when Tag is "0", a checkbox per row. MovePosition, when set, is the
	 * row a move just landed on. It decides which row is drawn checked until the next checkbox
	 * click clears it.
	 */
	class ManagerFileAdapter extends BaseAdapter{
		private List<QueryFileType> list;
		private Context context;
		private String Tag;
		private Object MovePosition;

		public ManagerFileAdapter(List<QueryFileType> list, Context context, String Tag,Object MovePosition) {
			super();
			this.list = list;
			this.context = context;
			this.Tag=Tag;
			this.MovePosition=MovePosition;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			CheckBox checkBox;
			 // The checkbox is not stored in ViewHolder, so both branches look it up from the row
			 // view.
			 if(null == convertView){
		            convertView = LayoutInflater.from(context).inflate(R.layout.manager_file_list_item, parent,false);
		            mHolder = new ViewHolder();
					mHolder.tv_day = (TextView) convertView
							.findViewById(R.id.manager_file_list_day);
					mHolder.tv_month = (TextView) convertView
							.findViewById(R.id.manager_file_list_month);
					mHolder.tv_title = (TextView) convertView
							.findViewById(R.id.manager_file_list_title);
					checkBox=(CheckBox) convertView.findViewById(R.id.manager_file_list_checkbox);
		            convertView.setTag(mHolder);
		        }else{
		            //取出ViewHolder对象
		            mHolder = (ViewHolder) convertView.getTag();
		            checkBox=(CheckBox) convertView.findViewById(R.id.manager_file_list_checkbox);
		        }
			mHolder.tv_title.setText(list.get(position).getTn());
			if(Tag.equals("0")){
				checkBox.setVisibility(View.VISIBLE);
			}else{
				checkBox.setVisibility(View.GONE);
			}
			checkBox.setOnClickListener(new android.view.View.OnClickListener() {
		        	
	                 @Override
	                 public void onClick(View v) {
	                	 // Both lists are emptied here and refilled by getView when the redraw
	                	 // below reaches the checked row.
	                	 list_deleteid.clear();
	                	 list_movepositon.clear();
	                	 // After a move, the shown check comes from MovePosition, not isSelected.
	                	 // Copying it into the clicked row first means a click on the moved row
	                	 // unchecks it instead of checking it again.
	                	 if(MovePosition!=null){
	                		 isSelected.put(position, ((Integer)MovePosition)==position);
	                		 MovePosition=null;
	                	 }
	                	 // cu is the inverse of the clicked row's stored state. Clearing every
	                	 // entry and then storing cu keeps at most one row selected: with row 1
	                	 // checked, clicking row 3 gives cu true, so all entries become false and
	                	 // then row 3 becomes true.
	                	 boolean cu=false;
			           	if(isSelected.get(position)==false){
			           		cu=true;
			           	}else{
			           		cu=false;
			           	}
	            
			           	for (Integer p : isSelected.keySet()) {
		                    isSelected.put(p,false);
		                }
		           	
			           	isSelected.put(position, cu);
			           	Log.i("Tag", String.valueOf(isSelected.get(position)));
			           	
			           	adapter_file.notifyDataSetChanged();
	         
	                 }
	             });
			checkBox.setChecked(isSelected.get(position));
			// MovePosition overrides the stored selection for every row, so only the moved row is
			// drawn checked.
			if(MovePosition!=null){
				if(((Integer)MovePosition)==position){
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}
			}
			// Each checked row drawn replaces the single entry of both lists. After row 2 moves
			// up, MovePosition is 1, row 1 is drawn checked and list_movepositon becomes [1], so
			// another press of up moves the same entry from 1.
			if(checkBox.isChecked()){
				if(list_deleteid.size()>0){
					list_deleteid.clear();
				}
				list_deleteid.add(0, list_file.get(position).getTid());
				if(list_movepositon.size()>0){
					list_movepositon.clear();
				}
				list_movepositon.add(position);
			}
			return convertView;
		}
		class ViewHolder {
			private TextView tv_day;
			private TextView tv_month;
			private TextView tv_title;
		}

	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.manager_file_image_up:
			// The arrows act only when a row is checked, which needs edit mode.
			if(list_movepositon.isEmpty()){
				break;
			}
			int position=list_movepositon.get(0);
			// Moves the entry one place earlier: rows A,B,C with C checked at 2 become A,C,B, and
			// a new adapter with MovePosition 1 keeps C drawn checked. Only the local list
			// changes; the server learns the order when the user confirms.
			if(position<1){
				ToastUtils.makeText(getApplicationContext(), "已经是第一个了~");
			}else{
				QueryFileType queryFileType=list_file.get(position);
				QueryFileType oldFileType=list_file.get(position-1);
				list_file.remove(position);
				list_file.add(position-1, queryFileType);
				adapter_file=new ManagerFileAdapter(list_file, getApplicationContext(), "0", position-1);
				listview_file.setAdapter(adapter_file);
				adapter_file.notifyDataSetChanged();
			}
			break;
		case R.id.manager_file_image_down:
			if(list_movepositon.isEmpty()){
				break;
			}
			int position1=list_movepositon.get(0);
			// The last valid index is size-1, so the checked row cannot move below it.
			if(position1>=list_file.size()-1){
				ToastUtils.makeText(getApplicationContext(), "已经到底了哦~");
			}else{
				QueryFileType queryFileType=list_file.get(position1);
				QueryFileType oldFileType=list_file.get(position1+1);
				list_file.remove(position1);
				list_file.add(position1+1, queryFileType);
				adapter_file=new ManagerFileAdapter(list_file, getApplicationContext(), "0", position1+1);
				listview_file.setAdapter(adapter_file);
				adapter_file.notifyDataSetChanged();
			}
			break;
		case R.id.manager_file_tv_delete:
			// Deletes the tid held in list_deleteid; the list is empty if no row is checked.
			getFileTypeDelete();
			break;
		case R.id.manager_file_tv_confirm:
			Log.i("Tag", "list_file-->"+list_file.toString());
			// Only the dialog's positive button sends the new order.
			initDialog("确认修改吗？");
			break;
		default:
			break;
		}
	}
	
	private void initDialog(String message) {
		Dialog alertDialog = new AlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton("确认", new DialogInterface.OnClickListener() {         
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                    	getChangeFileList();
                    	
                    }             
                }).  
                setNegativeButton("取消", new DialogInterface.OnClickListener() {                      
                     @Override  
                     public void onClick(DialogInterface dialog, int which) {  
                    	 dialog.dismiss();
                     }            
                 }).  
                create();
        alertDialog.show(); 
	}
	private void getChangeFileList() {
		// Sends every entry's tid, name and dd, with o set to its current index, so the order on
		// screen becomes the stored order. On code "1000" it reloads the entries for type index
		// ftid and returns to view mode. The increment of rightcount offsets the one made when
		// edit mode was entered. onFailure here is empty.
		JSONObject object=new JSONObject();
		try {
			JSONArray array=new JSONArray();
			JSONObject object2 ;
			for(int i=0;i<list_file.size();i++){
				object2=new JSONObject();
				object2.put("tid", list_file.get(i).getTid());
				object2.put("tn", list_file.get(i).getTn());
				object2.put("dd", list_file.get(i).getDd());
				object2.put("o", i);
				array.put(object2);
			}
			object.put("li", array);
			HttpManager.getInstance().post(getApplicationContext(),
					"http://docs.example/exp/ModifyDeptDocTypes.do?v=1.0.0", object,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								String c=json.getString("c");
								String d=json.getString("d");
								if(c.equals("1000")){
									ToastUtils.makeText(getApplicationContext(), "修改成功");
									// The list is cleared before the reload because getFileList
									// appends to it.
									list_file.clear();
									adapter_file.notifyDataSetChanged();
									getFileList(ftid);
									setRightTitle("编辑");
									linearLayout_bottom.setVisibility(View.GONE);
									flag=1;
									rightcount++;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorCode, String desc) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//删除文件类型
	private void getFileTypeDelete() {
		// Posts the selected tid list under li, with the same success handling as saving the
		// order.
		JSONObject object=new JSONObject();
		// Built from list_deleteid, so it holds at most one tid.
		JSONArray array=new JSONArray(list_deleteid);
		try {
			object.put("li",array);
			HttpManager.getInstance().post(getApplicationContext(),
					"http://docs.example/exp/DeleteDeptDocTypes.do?v=1.0.0", object,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								String c=json.getString("c");
								String d=json.getString("d");
								if(c.equals("1000")){
									ToastUtils.makeText(getApplicationContext(), "删除成功");
									list_file.clear();
									adapter_file.notifyDataSetChanged();
									getFileList(ftid);
									setRightTitle("编辑");
									linearLayout_bottom.setVisibility(View.GONE);
									flag=1;
									rightcount++;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorCode, String desc) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//添加文件类型
	private void getAddFileType() {
		// Posts a new top-level type (tl 1, parent ftid 0) named by the field's text, with
		// Addcount as its order and an empty dd. On code "1000" the whole radio group is reloaded,
		// which also reloads the entries of index 0, and the field is cleared.
		JSONObject object=new JSONObject();
		try {
			// Appending "" turns the field's Editable into a String.
			object.put("tn", edit_type.getText()+"");
			object.put("tl",1);
			object.put("ftid", 0);
			object.put("o",Addcount);
			object.put("dd", "");
			HttpManager.getInstance().post(getApplicationContext(),
					"http://docs.example/exp/AddDeptDocTypes.do?v=1.0.0", object,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								String c=json.getString("c");
								String d=json.getString("d");
								if(c.equals("1000")){
									ToastUtils.makeText(getApplicationContext(), "修改成功");
									getTypeData();
									edit_type.setText("");
									edit_type.clearFocus();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorCode, String desc) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		// The left title button closes this screen.
		finish();
	}
}
