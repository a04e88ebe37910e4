/*
 * Lets the user pick photos from a grid of ImageItem objects passed in the launching Intent, and
 * caps the selection at the slots left out of nine. Each tap on a cell flips the item's isSelected
 * flag and keeps two collections in step: selectedImgs, keyed by imageId, and map, keyed by source
 * path. The finish button then starts one of three screens, chosen by the "ID" extra, and hands it
 * both collections. The listeners read flag and choose only when clicked, so it does not matter
 * that onCreate sets them after initListener runs.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ImageGridAdapter;
import com.quataren.exp.data.ImageItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图片选择模块
 */
public class ImageChooseActivity extends Activity {
	private GridView mGridView;
	private ImageGridAdapter mAdapter;
	private TextView mBucketNameTv;
	private String mBucketName;
	private Button mFinishBtn;
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private ImageView cancelTv;
	private int flag;
	/**
	 * Holds source path to source path for each selected cell; the finish button sends its values
	 * as the "photos" string list.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	private boolean choose;
	
	/**
	 * Holds the selected items by imageId; its size is what the selection limit is checked
	 * against.
	 */
	private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>();
	/**
	 * Number of photos that may still be picked. It is 9 minus currentNum, and never below 0.
	 */
	private int availableSize;
	private int currentNum;
	private static final int MAX_PHOTO_NUM = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_choose);
		// A missing "image_list" extra gives an empty list, so the grid and the adapter never
		// receive null.
		this.mDataList = (List<ImageItem>) this.getIntent().getSerializableExtra("image_list");
		if(mDataList == null){
			mDataList = new ArrayList<ImageItem>();
		}
		this.mBucketName = this.getIntent().getStringExtra("buck_name");
		if(TextUtils.isEmpty(mBucketName)){
			mBucketName = "请选择";
		}
		currentNum = getIntent().getIntExtra("currentNum",0);
		// Clamps the slot count. For example, currentNum 7 gives 2 slots, while currentNum 12
		// gives 0, so every later selection attempt only shows the limit toast.
		if(MAX_PHOTO_NUM - currentNum < 0){
			availableSize = 0;
		}else{
			availableSize = MAX_PHOTO_NUM - currentNum;
		}
		
		initView();
		//拿到传递的flag值
		flag = getIntent().getIntExtra("ID", -1);
		initListener();
		choose = getIntent().getBooleanExtra("choose", false);
	}

	/**
	 * 初始化所需要的view
	 */
	private void initView() {
		// 標題
		mBucketNameTv = (TextView) this.findViewById(R.id.tv_HeadTitle);
		mBucketNameTv.setText(mBucketName);
		mGridView = (GridView) this.findViewById(R.id.ic_gridview);
		mGridView.setSelector(new ColorDrawable(0));
		mAdapter = new ImageGridAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		// 完成按钮
		mFinishBtn = (Button) this.findViewById(R.id.finish_btn);
		// 取消按钮
		this.cancelTv = (ImageView) this.findViewById(R.id.iv_Allback);
		// When the adapter reports a count through this callback, the button shows
		// "完成(count/availableSize)", in the same format the item click handler uses.
		mAdapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			@Override
			public void onListen(int count) {
				mFinishBtn.setText("完成(" + count + "/"+availableSize+")");
			}
		});
	}

	/**
	 * 初始化事件
	 */
	private void initListener() {
		/*
		 * 完成按钮的监听
		 */
		this.mFinishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the selected paths out of map; their order follows the HashMap, not the
				// order of the taps.
				ArrayList<String> list = new ArrayList<String>();
				Collection<String> c = map.values();
				Iterator<String> it = c.iterator();
				for (; it.hasNext();) {
					list.add(it.next());
				}
				Log.v("flag", flag + "-----");
				// Only the values 0, 1 and 3 start a screen; any other value, including the
				// default -1 when "ID" is absent, does nothing on click. Each case passes the
				// selected items, the paths and the flag as "set", and uses CLEAR_TOP so an
				// existing copy of the target screen is brought back.
				switch (flag) {
				// 携带训练证数据返回
				case 0:
					Intent intent = new Intent(ImageChooseActivity.this,
							MyCertificateActivity.class);
					// The "choose" extra is added only when it is true; the other two targets
					// never receive it.
					if (choose) {
						intent.putExtra("choose", true);
					}
					ArrayList<ImageItem> dataList = new ArrayList<ImageItem>(selectedImgs.values());
					intent.putExtra("image_list", dataList);
					intent.putStringArrayListExtra("photos", list);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("set", flag);
					startActivity(intent);
					break;
				case 1:
					Intent intent1 = new Intent(ImageChooseActivity.this,
							AddAwardsActivity.class);
					ArrayList<ImageItem> dataList1 = new ArrayList<ImageItem>(selectedImgs.values());
					intent1.putExtra("image_list", dataList1);
					intent1.putStringArrayListExtra("photos", list);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent1.putExtra("set", flag);
					startActivity(intent1);
					break;
				case 3:
					Intent intentfeed = new Intent(ImageChooseActivity.this,
							WriteFeedActivity.class);
					ArrayList<ImageItem> dataListFeed = new ArrayList<ImageItem>(selectedImgs.values());
					intentfeed.putExtra("image_list", dataListFeed);
					intentfeed.putStringArrayListExtra("photos", list);
					intentfeed.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentfeed.putExtra("set", flag);
					startActivity(intentfeed);
					break;
				}
			}
		});

		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapte, View view,
					int position, long id) {
				String path = mDataList.get(position).sourcePath;
				ImageItem dataItem = mDataList.get(position);
				// Deselecting is always allowed. Selecting is refused once the limit is reached:
				// with 2 slots and 2 items already picked, a third tap shows the toast and returns
				// before any state or label changes.
				if (dataItem.isSelected) {
					dataItem.isSelected = false;
					selectedImgs.remove(dataItem.imageId);
					map.remove(path);
				} else {
					if(selectedImgs.size() >= availableSize){
						ToastUtils.makeText(ImageChooseActivity.this,"您最多只能选择"+availableSize+"张照片",Toast.LENGTH_SHORT);
						return;
					}
					dataItem.isSelected = true;
					selectedImgs.put(dataItem.imageId, dataItem);
					map.put(path, path);
				}

				System.out.println("选择了第" + position + "个 ");
				mFinishBtn.setText("完成(" + selectedImgs.size() + "/"+availableSize+")");
				// Redraws the grid so that each cell is bound again with its changed isSelected
				// flag.
				mAdapter.notifyDataSetChanged();
			}
		});
		
		cancelTv.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
