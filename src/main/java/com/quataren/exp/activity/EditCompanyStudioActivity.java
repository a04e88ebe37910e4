/*
 * Edits an organisation's name, phone, address and head image, then posts them to a modify-info
 * endpoint. onCreate reads the current values from the intent extras, fills the fields and
 * previews the current image. Tapping the avatar or its label opens a camera/gallery chooser;
 * onActivityResult previews the result and, for camera captures and resolved gallery paths, stores
 * it in headImgName. Saving validates the three fields. A head image that exists as a local file
 * is first uploaded through MyFileStorage, and the callback hands an ITask to the UI thread, which
 * posts the form with the returned object name.
 */
package com.quataren.exp.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.content.PhotoPicker;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.CustomProgressDialog;
import com.quataren.common.widget.PhotoChooserDialog;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditCompanyStudioActivity extends FragmentActivity implements View.OnClickListener
{
	private String TAG = "ChatActivity";
	private SimpleDraweeView studioHead;
	private TextView tvSubmitHead;
	public CustomProgressDialog mDialog;
	private EditText edCompanyName,edCompanyPhoneNo,edCompanyAddress;
	private EditCompanyStudioActivity mActivity = this;
	/**
	 * Current head image path from the extras; it is only used for the first preview.
	 */
	private String mHeadPath = "";
	protected  Context mContext = this;
	/**
	 * Null until a photo is taken or picked, then a local path. A successful upload replaces it
	 * with the remote object name, and it is sent as "cl".
	 */
	private  String headImgName;
	private String companyName;
	private String companyAddress;
	private String companyPhoneNo;
	ArrayList<String> photos = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreateView");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_edit_company_studio);
		// getExtras() is dereferenced directly, so the activity expects to be started with these
		// four string extras.
		mHeadPath = getIntent().getExtras().getString("companyStudioHeadPath");
		companyAddress = getIntent().getExtras().getString("companyAddress");
		companyName = getIntent().getExtras().getString("companyName");
		companyPhoneNo = getIntent().getExtras().getString("companyPhoneNo");
		initView();
		Log.e("Tag", "trace mHeadPath===   " + mHeadPath);
		// Runs after initView so that studioHead is already bound.
		showCertifyPhoto(mHeadPath);
	}

	protected void initView()
	{
		TitleBar mTitle = (TitleBar) findViewById(R.id.edit_company_title);
		// The left action only finishes, discarding edits; the right one labelled "保存" triggers
		// the save.
		mTitle.setRightStr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
					EditCompanyStudioActivity.this.finish();
			}
		}, "修改机构信息", "保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				// saveLogical() validates the fields and posts the form once, after any upload.
				saveLogical();
			}
		});
		studioHead = (SimpleDraweeView) findViewById(R.id.company_studio_avatar_head);
		studioHead.setOnClickListener(this);
		tvSubmitHead = (TextView) findViewById(R.id.company_studio_submit_head_img);
		tvSubmitHead.setOnClickListener(this);
		edCompanyName = (EditText) findViewById(R.id.company_studio_name_et);
		edCompanyName.setText(companyName);
	
		edCompanyPhoneNo= (EditText) findViewById(R.id.company_studio_tel_et);
		edCompanyPhoneNo.setText(companyPhoneNo);
		edCompanyAddress= (EditText) findViewById(R.id.company_studio_address_et);
		edCompanyAddress.setText(companyAddress);
		
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// The image and its label open the same chooser.
			case R.id.company_studio_submit_head_img:
			case R.id.company_studio_avatar_head:
				optionPicture();
				break;
		}		
	}
	
	private void saveLogical()
	{
		// Each field is trimmed, so whitespace-only input counts as empty. Checks run in the order
		// name, phone, address, and the first empty one shows a toast and stops the save.
		String name = edCompanyName.getText().toString().trim();
		if(Tools.isEmpty(name))
		{
			ToastUtils.makeText(mContext, "请填写机构名称");
			return;
		}
		String phoneNo = edCompanyPhoneNo.getText().toString().trim();
		if(Tools.isEmpty(phoneNo))
		{
			ToastUtils.makeText(mContext, "请填写机构电话");
			return;
		}
		String address = edCompanyAddress.getText().toString().trim();
		if(Tools.isEmpty(address))
		{
			ToastUtils.makeText(mContext, "请填写机构机构地址");
			return;
		}
		
		// With no picked or uploaded image, nothing is uploaded and the form is posted directly.
		if(headImgName == null || headImgName.isEmpty())
		{
			uploadLawyerInf();
			return;
		}		
		
		task = null;
		
		// A new ITask carries the outcome from the upload callback to the UI thread; its status
		// starts as ERROR.
		task = new ITask();
		File file = new File(headImgName);
		// a local file is uploaded first; otherwise the name is already a remote object
		if(file.exists())
		{
			// Without a connection no upload starts and nothing is posted.
			if(Tools.isConnection(mContext))
				this.uploadOSS(headImgName);	
		}
		else
		{
			// Status 0 equals SUCCESS, so ITask posts the form with the existing name as is.
			task.status = 0;
			task.lisencePath = headImgName;
			runOnUiThread(task);
		}
	}
	
	/**
	 * Status values read by ITask.run: SUCCESS posts the form, ERROR reports a failed upload, and
	 * DOWN_PIC_SUCCESS previews a stored file.
	 */
	static final int SUCCESS = 0;
	static final int ERROR = -1;
	static final int DOWN_PIC_SUCCESS = 1;
	private ITask task;
	
	private void uploadOSS(String filePath)
	{
		try 
		{
			// The dialog stays up through the post. It is hidden by ITask on ERROR or by the post
			// callbacks.
			showLoadingDialog();
			
			MyFileStorage.uploadFeedPicture(mContext,filePath, new SaveCallback() {
				@Override
				public void onProgress(String objectName, int currentSize, int totalSize)
				{
					
				}
				
				@Override
				public void onFailure(String objectName, OSSException exception)
				{
					// The result goes through runOnUiThread so the toast and dialog work in ITask
					// run on the main thread.
					task.status = ERROR;
					mIsLoading = false;	
					runOnUiThread(task);
				}
				
				@Override
				public void onSuccess(String objectName)
				{
					
					Log.e("TAg", "trace  kkkkkkkkkkk================jisdjshhfhEFHgg!!!!!!!!!!!");
					Log.e("TAg", "trace  objectName============"+objectName);
					task.status = SUCCESS;
					task.lisencePath = objectName;  
					// From now on a save finds no local file under this name (unless one happens
					// to exist) and posts it without uploading again.
					headImgName = objectName;
					runOnUiThread(task);
					
					Log.e("TAg", "trace  headImgName============"+headImgName);
				}
		   });
		}
		catch (Exception e) {
			// An exception while starting the upload is reported the same way as an upload
			// failure.
			task.status = ERROR;
			mIsLoading = false;	
			runOnUiThread(task);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runnable posted to the UI thread that acts on status, set by the caller before posting.
	 */
	class ITask implements Runnable
	{
		int status = ERROR;
		String lisencePath;
		
		@Override
		public void run() 
		{
			switch (status) 
			{
				case ERROR:
					hideLoadingDialog();
					ToastUtils.makeText(mContext, "上传图片失败");
					break;
				case SUCCESS:
					uploadLawyerInf();		
					break;		
				case DOWN_PIC_SUCCESS:
					// Empty paths are ignored. Otherwise the name is resolved to a local file
					// through MyFileStorage and previewed; an IOException only shows a toast.
					if(!Tools.isEmpty(lisencePath))
					{
						try 
						{
							File file = MyFileStorage.getMyFile(mContext, lisencePath);
							LogUtil.e("TASK","&=file.getAbsolutePath()="+file.getAbsolutePath());
							showCertifyPhoto(file.getAbsolutePath());
						} catch (IOException e) {
							ToastUtils.makeText(mContext,"IO异常-"+"");
							e.printStackTrace();
						}
					}					
					break;	
			}
		}
	}
	
	public static final int MODIFY_LAWYER_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE= 204;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// -1 is Activity.RESULT_OK; cancelled results are ignored.
		if (resultCode == -1)
		{
			switch (requestCode)
			{
				case PhotoPicker.REQUEST_CAPTURE:									
					// The capture URI is rebuilt from currentTime, the same value passed to
					// startCapture.
					Uri imgUri = PhotoPicker.getCachePhotoUri(this, currentTime);
					if(imgUri != null)
					{
						String imgPath = imgUri.getPath();
						headImgName = imgPath;
						showCertifyPhoto(imgPath);
					}					
					break;										
			// This case and case 18 only preview the image and leave headImgName unchanged, so a
			// save sends the previous value.
			case MODIFY_LAWYER_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE:
				if(data != null)
				{
					String uploadPath = (data.getStringExtra("upload_path"));
					showCertifyPhoto(uploadPath);
				}
				break;			
			case 18:
				if (cameraFile != null && cameraFile.exists())
				{
					showCertifyPhoto(cameraFile.getAbsolutePath());
				}
				break;
			case 19:	
			//选本地--
				if(data != null)
				{
				
					Uri selectedImage = data.getData();
					if(selectedImage != null)
					{
						String[] filePathColumn = { MediaStore.Images.Media.DATA };  
				        // A null cursor is treated as a plain file URI whose path is used directly
				        // if the file exists; this branch previews without setting headImgName.
				        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
						if (cursor == null) 
						{
							File f = new File(selectedImage.getPath());
							if(!f.exists())
							{
								Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								break;
							}
							String pathPic = selectedImage.getPath();
							{
								showCertifyPhoto(pathPic);
							}
							break;
						}
						// An empty cursor, or a missing DATA column (index -1), leaves the path empty.
						String picturePath = "";
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (cursor.moveToFirst() && columnIndex >= 0)
							picturePath = cursor.getString(columnIndex);
						// The path is copied out before closing the cursor.
						cursor.close(); 
						if (!Tools.isEmpty(picturePath)) 
						{
							// Only a resolved gallery path becomes the head image to upload on
							// save.
							headImgName = picturePath;									
							showCertifyPhoto(picturePath);
						}
						else
						{
							Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}									 
				break;
		
			default:
				break;
			}
		}
	}
	
	public void showCertifyPhoto(String picturePath)
	{
		Log.i(TAG, "trace  imgpath:" + picturePath);

		// Fresco shows the first request that yields an image: the local file downsampled to
		// 100x100, with thumbnail previews allowed.
		Uri uri = Uri.fromFile(new File(picturePath));
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
				.setResizeOptions(new ResizeOptions(100, 100))
				.setLocalThumbnailPreviewsEnabled(true)
				.build();
		// Fallback source derived by GstoneUtil from the same string, used when the local file
		// gives no image.
		ImageRequest request2 = ImageRequestBuilder
				.newBuilderWithSource(GstoneUtil.getHeadUri(picturePath))
				.setResizeOptions(new ResizeOptions(100, 100)).build();
		ImageRequest[] requests = { request, request2 };
		// Passing the old controller lets Fresco reuse it instead of building a new hierarchy.
		PipelineDraweeController controller = (PipelineDraweeController) Fresco
				.newDraweeControllerBuilder()
				.setFirstAvailableImageRequests(requests)
				.setOldController(studioHead.getController()).build();
		studioHead.setController(controller);
		studioHead.setAspectRatio(1.0f);
	}
	
	private boolean mIsLoading = false;
	private File cameraFile;
	/**
	 * Chooser with item 0 for the camera and item 1 for the gallery.
	 */
	private void optionPicture()
	{
	
		PhotoChooserDialog dialog = new PhotoChooserDialog(this);
		List<String> itemList = new ArrayList<String>();
		itemList.add("拍照");
		itemList.add("本地相册");
		dialog.setItems(itemList);
		dialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				dialog.dismiss();
				switch (position)
				{
					case 0:
						selectPicFromCamera();
						break;
					case 1:
						selectPicFromLocal();
						break;


				}
			}
			
		});
		dialog.show();
		
	}
	public void selectPicFromLocal()

	{
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// Request code 19 is matched by the gallery branch in onActivityResult.
		startActivityForResult(intent, 19);

	}
	private long currentTime;
	public void selectPicFromCamera()
	{
		// The timestamp names the capture so onActivityResult can find the cached file.
		currentTime = System.currentTimeMillis();
		PhotoPicker.startCapture(this, currentTime);
	}
	
	
	/**
	 * Field values are read again at send time rather than taken from saveLogical. headImgName may
	 * be null when no image was chosen.
	 */
	private void uploadLawyerInf() {
		String url = "http://api.service.example/exp/ModifyInfo.do?v=1.0.0";
		try {
			JSONObject params = new JSONObject();
			Log.e("Tag", "trace headImgName========="+headImgName);
			params.put("cn", edCompanyName.getText().toString().trim());
			params.put("ct", edCompanyPhoneNo.getText().toString().trim());
			params.put("ad", edCompanyAddress.getText().toString().trim());
			params.put("cl", headImgName);
			HttpManager.getInstance().post(mContext, url, params,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							// Both callbacks hide the dialog, covering the upload path that showed
							// it.
							hideLoadingDialog();
							// Only code "1000" counts as success. Any other code leaves no
							// feedback.
							if(json.optString("c").equals("1000")){
								ToastUtils.makeText(mContext, "修改成功");
							}
						}
						@Override
						public void onFailure(int code, String description) {
							hideLoadingDialog();
						}
					},false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showLoadingDialog()
	{
		// Created lazily once and reused on later calls.
		if (mDialog == null)
		{
			mDialog = new CustomProgressDialog(this, "");
		}
		mDialog.show();
	}
		
	public void hideLoadingDialog()
	{
		if (mDialog != null)
		{
			// Dismisses only a showing dialog, and any exception from dismiss is printed rather
			// than thrown.
			if (mDialog.isShowing())
			{
				try 
				{
					mDialog.dismiss();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

}
