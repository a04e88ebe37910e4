/*
 * Shows the photos from the "photos" extra in a pager, with an "n/total" title in a translucent
 * bar that slides out of view and back when a page is tapped. Extras choose a mode: defaultImg
 * forces network mode 1, and a nonzero photo_type forces local mode 2, where photos can be deleted
 * after a confirm dialog (unless photo_type is 100) and finish returns the edited list. Outside
 * local mode a long press offers saving to the gallery: a cached file is used if found, otherwise
 * the image is downloaded, and an IRunnable on Constant.poolDB inserts it. The worker reports back
 * through mHandler, whose handleSelfMsg closes the loading dialog and shows a toast.
 */
package com.quataren.exp.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.storage.ExternalFileStorage;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.PhotoGalleryAdapter2;
import com.quataren.exp.config.Constant;
import com.quataren.exp.fragment.ShowPicFragment;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.DeletePop;
import com.quataren.exp.widget.TipsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 浏览图片
 */
public class PhotoViewerActivity extends GStoneBaseActivity implements ShowPicFragment.OnLongclickCallBack{
	/**
	 * Lets anonymous listeners pass the activity itself as a context.
	 */
	private PhotoViewerActivity mActivity = this;
	/**
	 * True while the title bar is at its resting offset; flipped before each slide animation
	 * starts.
	 */
	private boolean isShow;
	private ObjectAnimator anim;
	/**
	 * Theme action bar height in pixels; stays 0 if the attribute does not resolve, in which case
	 * hiding moves the bar by nothing.
	 */
	private int actionBarSize;
	private View layActionBar;
	private TextView tvTitle;
	private ImageView actionRight;
	private ViewPager pager;
	private ArrayList<String> photos;
	private PhotoGalleryAdapter2 adapter;
	private int position;
	//=========拍照图片参数============
	private int defaultImage;
	private int photoType;// 1=从网络加载,2=从本地加载
	/**
	 * Raw "photo_type" extra; 100 marks local photos that may not be deleted.
	 */
	private int type;
	private TipsDialog tip_dialog;
	/**
	 * Message codes sent to mHandler; any other code gives the missing-directory toast.
	 */
	private static final int SAVE_PIC_SUCCESSFULL = 0;
	private static final int SAVE_PIC_FAIL = -1;
	private static final int SAVE_PIC_PARSER_ERROR = -2;
	DeletePop savePicMenu;
	/**
	 * Time of the last accepted delete tap, used to ignore taps within one second.
	 */
	private long clickDeleteTime;
	/**
	 * Written by the save worker before it posts SAVE_PIC_SUCCESSFULL, then read by handleSelfMsg.
	 */
	String savaPath;

	private String TAG = "PhotoViewerActivity";

	protected void onCreate1(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);

		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar() {
		// 获取actionbar的高度
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		layActionBar = findViewById(R.id.lay_actionbar);
		// Alpha 0xcc keeps the dark bar partly see-through over the photo.
		layActionBar.setBackgroundColor(0xcc333333);
		tvTitle = (TextView) layActionBar.findViewById(R.id.action_title);
		tvTitle.setTextColor(Color.WHITE);
		
		// 返回按钮
		View layLeft = layActionBar.findViewById(R.id.action_left);
		layLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 是否显示删除按钮
		actionRight = (ImageView) layActionBar.findViewById(R.id.action_right);
		actionRight.setImageResource(R.drawable.delete_icon);
		// Hidden by default; bindPhotos and setTitleContent reveal it only for deletable local
		// photos.
		actionRight.setVisibility(View.GONE);
		
		isShow = true;
		// One animator serves both directions; its target is reset before every start, and offset
		// 0 is the visible position.
		anim = ObjectAnimator.ofFloat(layActionBar, "translationY", 0);
	}
	
	private void initialize() {
		position = getIntent().getIntExtra("pos", 0);
		pager = (ViewPager) findViewById(R.id.vpGallery);
		bindPhotos();
		setTitleContent();
	}

	private void setTitleContent() {
		try {
			// Position is zero-based, so the third of five photos reads "3/5".
			tvTitle.setText(String.format("%1$s/%2$s", position + 1, adapter.getCount()));
			// showTitle calls this on every page tap, so the delete listener is set again each
			// time.
			if(photoType == 2 && type != 100) {
				actionRight.setVisibility(View.VISIBLE);
				actionRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Taps within 1000 ms of the last accepted one are ignored, so a double
						// tap opens a single dialog.
						if (System.currentTimeMillis() - clickDeleteTime > 1000) {
							clickDeleteTime = System.currentTimeMillis();
							if (photoType == 2) {
								String content = "要删除这张照片吗?";
								tip_dialog = new TipsDialog(mActivity, R.style.PayStyleDialog, content, true, deleteItemsOnClick);
								tip_dialog.show();
							}
						}
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void showTitle() {
		setTitleContent();
		
		// Acts as a toggle: a shown bar slides away, a hidden one slides back to 0; a running
		// animation is cancelled first so the new slide starts from the current offset.
		if (isShow) {
			hideTitle();
		} else {
			isShow = true;
			
			if (anim.isRunning()) {
				anim.cancel();
			}
			anim.setFloatValues(0);
            anim.start();
		}
	}

	private void hideTitle() {
		if (isShow) {
			isShow = false;
			
			if (anim.isRunning()) {
				anim.cancel();
			}
			// Moves the bar up by its own height, e.g. a 56 dp bar at density 3.0 gives -168 px.
			anim.setFloatValues(-actionBarSize);
            anim.start();
		}
	}

	/**
	 * Handed to the gallery adapter so a tap on a page toggles the title bar.
	 */
	View.OnClickListener showTitleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showTitle();
		}
	};

	private void bindPhotos() {
		photos = getIntent().getStringArrayListExtra("photos");
		//=======默认图片========
		defaultImage = getIntent().getIntExtra("defaultImg", 0);
		//=======from_net加载===
		photoType = getIntent().getIntExtra("type", 0);
		// A default image overrides the "type" extra with network mode 1.
		if (defaultImage != 0)
			photoType = 1;
		//=======from_disk加载===
		type = getIntent().getIntExtra("photo_type",0);
		// Any nonzero photo_type overrides both earlier choices with local mode 2.
		if (type != 0) {
			photoType = 2;
			if (type != 100)
				actionRight.setVisibility(View.VISIBLE);
		}
		
		adapter = new PhotoGalleryAdapter2(getSupportFragmentManager(), photos, photoType, defaultImage, this, showTitleListener);
		pager.setAdapter(adapter);
		// 页面切换时重新设置标题内容
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// Keeps position in step with the page on screen, since delete and the title both
				// use it.
				position = pos;
				LogUtil.i(TAG,"position:"+position);
				tvTitle.setText(String.format("%1$s/%2$s", position + 1, adapter.getCount()));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Opens at the "pos" extra, 0 if absent.
		pager.setCurrentItem(position);
	}
	
	private void deletePhoto() {
		LogUtil.i("YEAH","position======"+position);
		// With several photos, removes the current one and steps back a page: deleting index 2 of
		// 4 leaves 3 photos and shows index 1. Removing the only photo closes the viewer, and
		// finish hands back the empty list.
		if (photos.size() > 1) {
			if (adapter != null) {
				photos.remove(position);
				
				if(position>0){
					position--;
				}
				adapter.notifyDataSetChanged();
				pager.setCurrentItem(position);
				// When the pager was already on page 0, setCurrentItem(0) brings no page change,
				// so the title is refreshed here.
				if(position==0){
					tvTitle.setText(String.format("%1$s/%2$s", position + 1, adapter.getCount()));
				}
			}
		} else {
			photos.remove(position);
			finish();
		}
	}
	
	private View.OnClickListener deleteItemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The dialog closes on any button; only the OK button deletes.
			tip_dialog.dismiss();
			switch (v.getId()) {
			case R.id.btn_tip_ok:
				deletePhoto();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Save results are posted from the worker pool; this handler runs handleSelfMsg on the thread
	 * that created the activity.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			handleSelfMsg(msg);
		}
	};

	/**
	 * Hides the base class action bar, since this screen draws its own bar.
	 */
	public void resetNavigation() {

		if (actionBar != null)
			actionBar.hide();

	}

	protected int setConentViewLayoutId() {
		return R.layout.activity_photo_viewer;
	}
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return getLayoutInflater().inflate(setConentViewLayoutId(), null);
	}
	@Override
	protected void initView() {
		resetNavigation();
		initializeActionBar();
		initialize();

	}

	@Override
	protected void initData() {

	}


	protected boolean handleSelfMsg(android.os.Message msg) {
		// Every result first closes the loading dialog opened in savePictureLogical.
		hideLoadingDialog();
		switch (msg.what) {
		// SAVE_PIC_FAIL falls through to the parse-error case, so both show the same toast.
		case SAVE_PIC_FAIL:

		case SAVE_PIC_PARSER_ERROR:

			// 保存失败
			ToastUtils.makeText(mContext, "保存失败!");
			break;
		case SAVE_PIC_SUCCESSFULL:
	
			
			// 保存成功,显示出保存的路径
			if (!Tools.isEmpty(savaPath)) {
				//替换掉content://
				if(savaPath.startsWith("content://"))
					savaPath=	savaPath.replace("content://", "");
				LogUtil.e(TAG,"&="+savaPath);
				ToastUtils.makeText(mContext, "已保存到图库:" + savaPath);
			} else {
				// 保存失败
				ToastUtils.makeText(mContext, "保存失败!");
			}
			break;
		default:
			ToastUtils.makeText(mContext, "缓存图片目录不存在,保存失败");
			break;
		}
		return true;
	}

	@Override
	public void finish() {
		// Only local mode hands the possibly shortened list back to the caller.
		if (photoType == 2) {
			Intent intent = new Intent();
			intent.putExtra("photos", photos);
			setResult(RESULT_OK, intent);
		}
		if(adapter!=null){
			adapter=null;
			LogUtil.e("TASK","&=chang null----");
		}
		super.finish();
	}

	@Override
	public void onLongClick(View view, String filepath) {
		// Saving is offered only outside local mode.
		if (photoType != 2) {
			// 长按默认保存到相册
			savePicMenu = new DeletePop((Activity)mContext, new IOnClickListener(view, filepath));
			savePicMenu.tv_delete.setVisibility(View.GONE);
			savePicMenu.btn_delete.setText("保存到手机");
			savePicMenu.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Holds the long-pressed view and its path for one save attempt; its single IRunnable is
	 * reused for whichever source the save ends up using.
	 */
	class IOnClickListener implements View.OnClickListener {
		View view;
		String filepath;
		IRunnable task;

		public IOnClickListener(View view, String filepath) {
			this.view = view;
			this.filepath = filepath;
			task=new IRunnable();
		}

		@Override
		public void onClick(View v) {
			if (savePicMenu != null && savePicMenu.isShowing()) {
				savePicMenu.dismiss();
			}
			switch (v.getId()) {
			// 保存图片到图库
			case R.id.btn_delete:

				// Only a SubsamplingScaleImageView page goes on to be saved; any other view
				// reports failure at once.
				if (view != null && view instanceof SubsamplingScaleImageView) {
					savePictureLogical();
				} else {
					mHandler.sendEmptyMessage(SAVE_PIC_FAIL);
				}

				break;
			default:
				break;
			}
		}

		/**
		 * Type 2 path: takes the bitmap from the view and inserts it; a null bitmap reports
		 * failure.
		 */
		void saveBitmap() {
			// 保存到图库
			Bitmap bitmap = Tools.getBitmapFromImageView((ImageView) view);
			if (bitmap != null) {
				savaPath = Tools.insertIntoPictureLib(bitmap, mContext);
				mHandler.sendEmptyMessage(SAVE_PIC_SUCCESSFULL);
			} else {
				mHandler.sendEmptyMessage(SAVE_PIC_FAIL);
			}
		}

		class IRunnable implements Runnable {
			int type;// 1本地路径；2bitmap路径；3网络路径
			String url;

			@Override
			public void run() {
				// Types 1 and 3 both insert from a file path and always post success; an empty
				// savaPath turns that into a failure toast in handleSelfMsg.
				switch (type) {
				case 1:
				case 3:
					savaPath = Tools.insertIntoPictureLib(url, mContext);
					mHandler.sendEmptyMessage(SAVE_PIC_SUCCESSFULL);
					break;

				case 2:
					saveBitmap();
					break;
				default:
					break;
				}
			
				
			}

		}
		void savePictureLogical() {
			// The loading dialog stays up until handleSelfMsg runs.
			showLoadingDialog();
			// A non-empty local copy skips the download.
			String filepath_dest = MyFileStorage.getImagePath(mContext, filepath, 1);
			if (!Tools.isEmpty(filepath_dest)) {
				LogUtil.e("YEAH", "&=>>>>>>"+filepath_dest);
				task.type=1;
				
				task.url=filepath_dest;
				// The insert runs on the shared pool, off the main thread.
				Constant.poolDB.submit(task);
			} else {
				downLoadPic();
			}
		}

		void downLoadPic() {
			try {
				MyFileStorage.downloadImage(mContext, filepath, 1, new SaveCallback() {

					@Override
					public void onSuccess(String objectKey) {
						// The downloaded object is located on external storage by its key.
						File file = ExternalFileStorage.getImageFile(mContext, objectKey);
						if (file != null) {
							task.url=file.getAbsolutePath();
							task.type=3;
							Constant.poolDB.submit(task);
						} else {
							mHandler.sendEmptyMessage(SAVE_PIC_FAIL);
						}
					}

					@Override
					public void onProgress(String arg0, int arg1, int arg2) {
					}

					@Override
					public void onFailure(String arg0, OSSException arg1) {
						mHandler.sendEmptyMessage(SAVE_PIC_FAIL);
					}
				});
			} catch (IOException e) {
				
				// If starting the download throws, the save falls back to the on-screen bitmap.
				task.url="";
				task.type=2;
				Constant.poolDB.submit(task);
				e.printStackTrace();
			}
		}

	}


	@Override
	protected void onLeftCLick() {
		finish();
	}
}
