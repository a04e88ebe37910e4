/*
 * Lets the user edit an award record made of a year-month time, a title, a description and up to
 * nine images, then hands the record to MyAwardsActivity. onCreate fills the fields from the
 * "awards" extra and wires up the image grid and a year-month date picker. Images come from the
 * picker, the camera, or an "image_list" extra delivered through onNewIntent, and each one is
 * uploaded by setOSS_PhotoData. On success the upload callback appends the returned object name to
 * img_List and rebuilds the grid adapter. img_List is the shared state: the adapter draws from it,
 * delete badges remove from it, and the photo viewer and the result intent receive it.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.storage.LocalFile;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.MyInputFilter;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.common.widget.CustomProgressDialog;
import com.quataren.exp.R;
import com.quataren.exp.data.AwardsData;
import com.quataren.exp.data.ImageItem;
import com.quataren.exp.listener.GstoneWatcher;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.SelectPicPopupWindow;
import com.quataren.imagepicker.PickOrTakeImageActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddAwardsActivity extends Activity {
	protected final String TAG = AddAwardsActivity.class.getSimpleName();
	public static final int AWARDS_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE = 202;
	/**
	 * Read from the "set" extra in initData; only the value 1 makes initData upload every entry of
	 * mDataList, after which it is set back to -1.
	 */
	private int flag ;
	/**
	 * Read from the "flag" extra with a default of -1; the save button sends the record with flag
	 * 1 when this is 1 and with flag 2 when this is 2, and for any other value it does nothing
	 * after validation.
	 */
	private int flag1 ;
	private String date;
	private EditText et_hTime;
	private EditText et_hTitle;
	private EditText et_hDescription;
	private String str_hTime;
	private String str_hTitle;
	private String str_hDescription;
	
	
	
	/**
	 * Set to the current time once in onCreate, so every date dialog opens at the year and month
	 * when the screen was created.
	 */
	private Time time;
    private DatePicker datePicker;
    
	/**
	 * 用于存放发布的图片数据
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	/**
	 * 拍照
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * 上传图片的Gridview
	 */
	private GridView mGridView;
	/**
	 * 图片适配器
	 */
	private AwardsAdapter adapter;
	/**
	 * Activity
	 */
	private AddAwardsActivity mActivity = AddAwardsActivity.this;
	
	 // 自定义弹出框shareMenuPop
	 private SelectPicPopupWindow menuWindow;
	 /**
	  * Written by takePhoto before the camera starts and read back in onActivityResult, since the
	  * camera result intent does not carry the file location.
	  */
	 private String path = "";  // 资源存储路径
	 
	 private AwardsData awards;
	 private String ObjectKey_Name;
	 /**
	  * Object names of uploaded images, or names taken from the incoming award; index i is drawn
	  * in grid cell i.
	  */
	 private ArrayList<String> img_List = new ArrayList<String>();
	 /**
	  * While true, every image cell shows a delete badge; it is toggled by the last grid cell and
	  * cleared when the picker opens or the window regains focus.
	  */
	 private boolean isDelete = false;//判断是否处于删除图片状态
 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_awards);
		
		initActionBar();
		
		// mDataList is static, so entries left by an earlier instance must be dropped before this
		// screen uses it.
		mDataList.clear();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		date = sdf.format(new Date());
		time = new Time("GMT+8");	
		time.setToNow();
		
		et_hTime = (EditText) findViewById(R.id.et_awards_time);
		et_hTitle = (EditText) findViewById(R.id.et_awards_title);
		et_hDescription = (EditText) findViewById(R.id.et_awards_description);
		et_hDescription.setFilters(new InputFilter[]{new MyInputFilter(200, this)});		
		mGridView = (GridView) findViewById(R.id.gv_awards);	
		
		
		// A ColorDrawable with color 0 is fully transparent, so tapped cells get no selection
		// highlight.
		mGridView.setSelector(new ColorDrawable(0));

		// Must run after the views are looked up, because it writes into the text fields and may
		// attach the grid adapter.
		getswardsData();
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 判断网络是否正常
				if (!Tools.isConnection(getApplicationContext())) {
					ToastUtils.makeText(getApplicationContext(),
							"当前网络不可用，请检查网络连接", 1);
					return;
				}
				// Cells 0 to n-1 are images, cell n is the add button and cell n+1 toggles delete
				// mode. With 3 images, cell 3 opens the picker allowing 6 more, cell 4 toggles
				// deletion, and cells 0 to 2 open the viewer.
				if (position == getDataSize()) {
					// 图片少于9张才可以增加
					if (getDataSize() < 9) {
						// Leaves delete mode before picking, so the grid redrawn on return shows
						// no badges.
						isDelete = false;
						BaseAdapter adapter = (BaseAdapter) mGridView.getAdapter();
						adapter.notifyDataSetChanged();						
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
						
						Intent pickIntent = new Intent(AddAwardsActivity.this.mActivity,
								PickOrTakeImageActivity.class);// 跳转到图片选择器
						// 传递参数:图片可被选的总数量
						pickIntent.putExtra("extra_nums", 9 - getDataSize());
						mActivity.startActivityForResult(pickIntent,
								AddAwardsActivity.AWARDS_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE);
					} else {				
						ToastUtils.makeText(getApplicationContext(), "上传图片限制为9张以内");
					}
				}else if(position == getDataSize()+1){		
						// The redraw makes each cell's getView show or hide its delete badge for
						// the new state.
						isDelete = !isDelete;
						
						if(isDelete){
							isDelete = true;
						}else{
							isDelete = false;
						}			
						BaseAdapter adapter = (BaseAdapter) mGridView.getAdapter();
						adapter.notifyDataSetChanged();
				} else {
					// Image cell positions equal img_List indices, so the position is passed to
					// the viewer unchanged.
					goPhotoViewerActivity(position);// 跳转去显示大图界面
				}
			}
		});
		
		
		

		
//		设置时间
		et_hTime.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				
				CustomerDatePickerDialog datePickerDialog = new CustomerDatePickerDialog(
						AddAwardsActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, hence +1. Picking March 2020 writes
								// "2020年3月" and the day is dropped; getCurrentEditedAwards later
								// parses this text with the pattern "yyyy年MM月".
								et_hTime.setText(String.valueOf(year)+"年"+String.valueOf(monthOfYear+1)+"月");

							}
						}, time.year, time.month,
						time.monthDay);
				datePicker = datePickerDialog.getDatePicker();
				// Future dates cannot be chosen.
				datePicker.setMaxDate(System.currentTimeMillis());//设置最大日期为当前系统时间
				// Stops the spinners' inner text fields from taking focus, so the soft keyboard
				// does not open while scrolling.
				datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
				datePickerDialog.show();
				LogUtil.d(TAG, "time.year="+time.year);
				LogUtil.d(TAG, "time.month="+time.month);
				datePickerDialog.updateDate(time.year, time.month+1, 0);
				
				
				// Walks the dialog's whole view tree; the result is used only by the fallback that
				// hides the day column.
				DatePicker dp = findDatePicker((ViewGroup) datePickerDialog
						.getWindow().getDecorView());
				// 隐藏日的选择框，只保留年月
				try {
					// Reflection on the private field "mDaySpinner" depends on the platform
					// DatePicker's internals. When that field is absent the catch hides the third
					// child two levels under the first child of the picker found in the window.
					// That path only holds for the spinner layout and is skipped otherwise.
					Field daySpinner = datePicker.getClass()
							.getDeclaredField("mDaySpinner");
					daySpinner.setAccessible(true);
					((View) daySpinner.get(datePicker)).setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
								.getChildAt(2).setVisibility(View.GONE);
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					}
				}

			}
		});
		
		et_hTitle.addTextChangedListener(new GstoneWatcher(mActivity, 50,et_hTitle));
	}
	
	
	/**
	 * Depth-first search in child order; returns the first DatePicker found, or null when the
	 * group is null or contains none.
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
	
	/**
	 * 跳转到显示大图页面
	 * 
	 * @param position
	 *            位置
	 */
	private void goPhotoViewerActivity(int position) {
		// The whole list goes to the viewer together with the tapped index so it can open at that
		// image.
		ArrayList<String> photos = img_List;

		Intent intent = new Intent(this, BigPhotoActivity.class);
		intent.putExtra("photo_type", 3);
		intent.putExtra("photo_position", position);
		intent.putExtra("photo_path_list", photos);
		startActivity(intent);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Returning to this window, for example from the viewer or a dialog, cancels delete mode
		// and redraws the grid without badges.
		if(isDelete && hasFocus){
			isDelete = false;
			BaseAdapter adapter = (BaseAdapter) mGridView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}	
	
	
	//获取成果数据
	private void getswardsData(){
		
		Intent intent; 
		intent = getIntent();
		// The launching intent must carry extras; getExtras() returns null when it has none, and
		// this call would then throw.
		awards = (AwardsData) intent.getExtras().getSerializable("awards");
		flag1 = getIntent().getIntExtra("flag", -1);
		if (awards != null && !awards.equals("")) {
		
			et_hDescription.setText(awards.getaDescription());
			et_hTitle.setText(awards.getaTitle());
			System.out.println("awards.getaTime()="+awards.getaTime());
			if(awards.getaTime()!=null)
				et_hTime.setText(Util.ts2Date2(awards.getaTime()));
			if(awards.getaUrl()!=null&&awards.getaUrl().size()>0){
				img_List.addAll(awards.getaUrl());
			}
			// The adapter is created here only when an award was passed in; otherwise the grid
			// first gets one after a successful upload.
			adapter = new AwardsAdapter(AddAwardsActivity.this,img_List);
			mGridView.setAdapter(adapter);
		}
		
		
	}
	
	/**
	 * Builds a fresh record from the trimmed field text. The time is parsed with the same
	 * year-month pattern the date dialog writes, and the image list is the activity's img_List.
	 */
	private AwardsData getCurrentEditedAwards(){
		
		AwardsData item;
		str_hTime = et_hTime.getText().toString().trim();
		str_hTitle = et_hTitle.getText().toString().trim();
		str_hDescription = et_hDescription.getText().toString().trim();
		
		item = new AwardsData();
		item.setaTitle(str_hTitle);
		item.setaTime(Util.date2TimeStamp(str_hTime,"yyyy年MM月"));
		item.setaDescription(str_hDescription);
		item.setaUrl(img_List);
	
		
		return item;
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so initData reads the new extras instead of the ones this
		// activity was started with.
		setIntent(intent);
		// 判断网络是否正常
		if (!Tools.isConnection(getApplicationContext())) {
			ToastUtils.makeText(getApplicationContext(),
					"当前网络不可用，请检查网络连接", 1);
			return;
		}
		initData();
	}
	
	/**
	 * Opens MyAwardsActivity with flag 2, the record under "re_item" and the image names under
	 * "list", then finishes so this screen leaves the back stack.
	 */
	private void deleverDateBack(AwardsData item) {

		Intent intent = new Intent(this, MyAwardsActivity.class);
		Bundle bundle = new Bundle();  
        bundle.putSerializable("re_item", item);  		
        intent.putExtra("flag", 2);	
        intent.putStringArrayListExtra("list", img_List);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		
		
	}

	/**
	 * Same hand-off as deleverDateBack but with flag 1.
	 */
	private void deleverDateAdd(AwardsData item) {

		Intent intent = new Intent(this, MyAwardsActivity.class);
		Bundle bundle = new Bundle();  
        bundle.putSerializable("re_item", item);  
        intent.putExtra("flag", 1);       
        intent.putStringArrayListExtra("list", img_List);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		
		
	}
	
	
	/**
	 * 初始化新加的图片数据
	 * 
	 */
	private void initNewData(Intent data) {

		
		ArrayList<String> picklist = data
				.getStringArrayListExtra("photos");// 返回的图片list
		if (picklist == null || picklist.size() == 0) {
			return;
		}
		for (int i = 0; i < picklist.size(); i++) {

			// Each path is uploaded on its own with its own progress dialog, so N picked images
			// start N uploads.
			setOSS_PhotoData(picklist.get(i));
			
			
		}
	}

	private void initData() {
		List<ImageItem> incomingDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		// Cleared before copying, so only the images carried by the current intent are processed.
		mDataList.clear();
		if (incomingDataList != null) {
			mDataList.addAll(incomingDataList);
		}
		flag = getIntent().getIntExtra("set", -1);
		if (flag == 1) {			
			if(mDataList!=null){
				for(int i=0;i<mDataList.size();i++){						
					String path = mDataList.get(i).sourcePath;
					Log.i("相册路径", path+"");					
					setOSS_PhotoData(path);				
				}				
			}
			flag = -1;
		} 
	}
	
	// OSS上传图片
	private void setOSS_PhotoData(String picPath){
	
		Uri uri = Uri.fromFile(new File(picPath));
		// The extension keeps the dot, so "/sdcard/x/pic.jpg" gives ".jpg".
		String extension = picPath.substring(picPath.lastIndexOf('.'));
		try {
			String fileName = LocalFile.getFileMD5(AddAwardsActivity.this, uri);
			String mCertificate = fileName + extension;

			// Dismissed by whichever upload callback fires, success or failure.
			final CustomProgressDialog dialog = new CustomProgressDialog(AddAwardsActivity.this, "");
			dialog.show();

				MyFileStorage.uploadDocument(AddAwardsActivity.this, picPath,new SaveCallback() {
					@Override
							public void onSuccess(String returnName) {
					Log.i("上传OSS结果", "成功！！！返回：" + returnName);
					ObjectKey_Name = returnName; // 获取上传文件的名称
					// Names are appended in the order uploads finish, which can differ from the
					// order they were started.
					img_List.add(ObjectKey_Name);
					
					
					// The dialog, toast and grid are touched through runOnUiThread.
					runOnUiThread(new Runnable() {									
								@Override
								public void run() {
										
									dialog.dismiss();
									ToastUtils.makeText(getApplicationContext(), "上传成功!");
								
									
									// A new adapter is attached instead of only notifying, so the
									// grid also works when getswardsData never created one.
									adapter = new AwardsAdapter(AddAwardsActivity.this, img_List);
									mGridView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
																					
								}
							});									
						}
					 
					@Override
							public void onProgress(String arg0, int arg1, int arg2) {
							}
					
					@Override
					public void onFailure(String arg0, OSSException arg1) {
						Log.i("上传OSS结果", "失败！！！");
						runOnUiThread(new Runnable() {
						@Override
							public void run() {
								dialog.dismiss();
								ToastUtils.makeText(getApplicationContext(), "上传失败!");	
							}	
													
							});
						}		
					});			
			
		} catch (OSSException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	
	
	
	private void takePhoto() {
		// The photo is named after the current time in milliseconds inside a "myimage" folder on
		// external storage. The folder is created when missing, and a file that already exists
		// under that name is deleted first.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 用时间作为名字
		File vFile = new File(
				Environment.getExternalStorageDirectory() + "/myimage/",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		// 判断文件是否已经存在，如果已经存在则删除文件
		if (!vFile.exists()) {
			// 文件所在的目录
			File vDirPath = vFile.getParentFile();
			// 如果目录不存在，则创建一个目录
			vDirPath.mkdirs();
		} else { // 文件存在
			// 则删除这个文件
			if (vFile.exists()) {
				vFile.delete();
			}
		}

		// 记录下上面生成的Path,在onActivityResult()里会用到它
		path = vFile.getPath();
		// 指定照片保存路径（SD卡）
		Uri cameraUri = Uri.fromFile(vFile);
		// With EXTRA_OUTPUT the camera writes the full image to this file rather than returning it
		// in the result intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回成功
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE: // 拍照得到的图片
				// 判断当前有没有网络
				if (!AndroidUtil.isNetworkAvailable(mActivity)) {
					break;
				}
		
				// 里面获取的path就是拍照图片保存的路径
				if (mDataList.size() < 9 && resultCode == RESULT_OK
						&& !TextUtils.isEmpty(path)) {
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					System.out.println("path == " + path);
					setOSS_PhotoData(path);
        			
				}
				break;
			case AWARDS_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE:
				// 判断当前有没有网络
				if (!AndroidUtil.isNetworkAvailable(mActivity)) {
					break;
				}
				// 设置已选中的图片
				if (data != null) {
					
					// initNewData returns early when the "photos" list is missing or empty.
					initNewData(data);
					
					
					
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取内容数据量
	 * 
	 * @return 返回数量
	 */
	private int getDataSize() {
		// Image count only; the grid always shows two extra cells after these.
		return img_List == null ? 0 : img_List.size();
	}

	
	/**
	 * Keeps the dialog title at year and month, matching the text the field receives; month is
	 * zero-based, hence +1.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog
    {
        public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth)
        {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day)
        {
            // 重写此回调方法,更新DatePickerDialog标题日期显示
        	// 选择监听
            setTitle(year + "年" + (month + 1) +"月");
            
            
        }
        
        
    }
	
	
	
	/**
	 * initActionBar
	 * 
	 */
	private void initActionBar() {
		// Does nothing when the window has no action bar. Otherwise it installs a custom bar with
		// a back button that finishes the screen, a title, and a right-hand "完成" button that
		// saves.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			View actionBarLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			// 设置返回句柄
			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// 设置标题
			TextView tvTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			tvTitle.setText("业界获奖");

			TextView save = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_right_tv);
			save.setText("完成");

			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 判断当前有没有网络
					if (!AndroidUtil.isNetworkAvailable(mActivity)) {
						return;
					}
					// 验证
					if (!check()) {
						return;
					}

					// These are read again inside getCurrentEditedAwards, which builds the record
					// from the fields directly.
					str_hTime = et_hTime.getText().toString().trim();
					str_hTitle = et_hTitle.getText().toString().trim();
					str_hDescription = et_hDescription.getText().toString().trim();
					if(1==flag1){
						deleverDateAdd(getCurrentEditedAwards());
					}else if(2==flag1){
						deleverDateBack(getCurrentEditedAwards());
					}
				
				}
			});
		}
	}

	/**
	 * Stops at the first failing rule in this order: time empty, title empty, title rejected by
	 * Util.checkRegisterInput, description empty. It shows that rule's toast and returns false,
	 * and returns true only when all pass.
	 */
	private boolean check() {
		boolean isOK = false;

		str_hTime = et_hTime.getText().toString().trim();
		str_hTitle = et_hTitle.getText().toString().trim();
		str_hDescription = et_hDescription.getText().toString().trim();
		if (Tools.isEmpty(str_hTime)) {
			ToastUtils.makeText(getApplicationContext(), "时间不能为空");
		} else if (Tools.isEmpty(str_hTitle)) {
			ToastUtils.makeText(getApplicationContext(), "标题不能为空");
		} else if(!Util.checkRegisterInput(str_hTitle)){
			ToastUtils.makeText(getApplicationContext(), "标题只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头",0);
		}else if (Tools.isEmpty(str_hDescription)) {
			ToastUtils.makeText(getApplicationContext(), "描述不能为空");
		} else {
			isOK = true;
		}
		return isOK;
	}
	
	
	
	
		/**
		 * 发布图片适配器
		 */
		public class AwardsAdapter extends BaseAdapter {
			/**
			 * Receives the activity's img_List, so removals and appends made through img_List
			 * appear here after a notify.
			 */
			private ArrayList<String> imgList = new ArrayList<String>();
			private Context context;
			private LayoutInflater mInflater;

			public AwardsAdapter(Context context,
					ArrayList<String> imgList) {
				this.context = context;
				this.imgList = imgList;
				mInflater = LayoutInflater.from(context);
			}
			
			@Override
			public int getCount() {	
				 	// Always the image count plus two, for the add cell and the delete-toggle
				 	// cell; an empty list gives 2.
				 	return imgList.size() == 0 ? 2 : imgList.size() + 2;
				
			}
			

			@Override
			public Object getItem(int position) {
				// Valid only for image positions; the two trailing control positions are past the
				// list's end and make get throw.
				return imgList.get(position);
			}
			
			public void addNewUrl(String imgUrl){
				imgList.add(imgUrl);
				refresh();
			}
			
			public void refresh(){
				notifyDataSetChanged();	
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup arg2) {
				final ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_publish, null);
					holder = new ViewHolder();
					holder.imageIv = (ImageView) convertView.findViewById(R.id.item_grid_image);
					holder.delImg = (ImageView) convertView.findViewById(R.id.iv_delete_img);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				//是否处于删除图片的状态
				if(isDelete){					
					holder.delImg.setVisibility(View.VISIBLE);
					holder.delImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							// Removes by the position bound when this view was drawn; the notify
							// rebinds every cell, so the remaining badges get their new positions.
							img_List.remove(position);
							BaseAdapter adapter = (BaseAdapter) mGridView.getAdapter();
							adapter.notifyDataSetChanged();
						}
					});			
								
				}else{
					holder.delImg.setVisibility(View.GONE);
				}
				
				
				// Clearing the tag means a download still running for a recycled view will not
				// draw its bitmap into a control cell.
				holder.imageIv.setTag(null);
				// 正常添加图标
				if (position == imgList.size()) {
					holder.imageIv.setImageResource(R.drawable.btn_add_pic);
					holder.delImg.setVisibility(View.GONE);
				} else if(position == imgList.size()+1){
					holder.imageIv.setImageResource(R.drawable.jianjian);
					holder.delImg.setVisibility(View.GONE);
				}else {

						final String fileName = imgList.get(position);
						holder.imageIv.setTag(fileName);
						// This tries an 80x80 local copy first. If none is found it downloads by
						// object name and decodes on success, set only if the cell still shows
						// this file. A failed download leaves the cell empty.
						final Bitmap bmp = MyFileStorage.getMyCertificate(context, fileName, 80, 80);

						if (bmp != null) {
							((Activity)context).runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									holder.imageIv.setImageBitmap(bmp);								
								}
							});
						} else {
							holder.imageIv.setImageDrawable(null);
							MyFileStorage.downloadCertificate(context, fileName, new SaveCallback() {
								@Override
								public void onSuccess(String filename) {
									final Bitmap bmp = MyFileStorage.getMyCertificate(context, filename, 80, 80);
									Activity activity = (Activity)context;
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (fileName.equals(holder.imageIv.getTag()))
												holder.imageIv.setImageBitmap(bmp);
										}
									});
								}
								@Override
								public void onProgress(String arg0, int arg1, int arg2) {
								}
					
								@Override
								public void onFailure(String arg0, OSSException arg1) {
								}
							});
						}
				}
				return convertView;
			}
			
			
			/**
			 * True only for the cell just after the last image.
			 */
			private boolean isShowAddItem(int position) {
				int size = imgList == null ? 0 : imgList.size();
				return position == size;
			}
			
			/**
			 * 列表项
			 * @ClassName: ViewHolder 
			 */
			public class ViewHolder {
				public ImageView imageIv;
				public ImageView delImg;
			}
		}
}
