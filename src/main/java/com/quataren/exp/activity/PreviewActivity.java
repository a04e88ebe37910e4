/*
 * Shows a photo whose file path arrives in the PHOTO_LOCAL_PATH extra in a zoomable view, and lets
 * the user cancel or confirm it. When the file's stored rotation is above zero, a background
 * thread decodes and rotates it and saves a new PNG. It then swaps both the shown image and mPath
 * to that copy on the UI thread. Confirm returns RESULT_OK with mPath, so the caller gets the
 * rotated copy if the save has finished, and the original path otherwise.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.storage.ExternalFileStorage;
import com.quataren.common.storage.LocalBitmap;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;

/**
 * 照片预览状态
 */
public class PreviewActivity extends GStoneBaseActivity {

    private String TAG = "PreviewActivity";

    private PreviewActivity mActivity = PreviewActivity.this;
    /**
     * 整个头部标题
     */
    private RelativeLayout mTitleRl;
    /**
     * 取消拍照
     */
    private TextView mTitleLeftTv;
    /**
     * 确认照片
     */
    private TextView mTitleRightTv;
    /**
     * 预览拍照方向
     */
    private SubsamplingScaleImageView mPreviewCameraIv;

    /**
     * 照片地址key
     */
    public static final String PHOTO_LOCAL_PATH = "photo_local_path";
    /**
     * 照片地址
     */
    private String mPath;
    /**
     * 跳往预览界面requestCode
     */
    public final static int GOTO_PREVIEW_ACITIVITY_REQUEST_CODE = 501;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(mActivity, R.layout.activity_preview, null);
    }

    /**
     * 初始化view对象
     */
    @Override
    protected void initView() {
        getActionBar().hide();
        mTitleRl = (RelativeLayout) findViewById(R.id.activity_preview_title_rl);
        // Alpha byte 0xCC is 204 of 255, about 80% opaque, laid over the dark grey 0x333333.
        mTitleRl.setBackgroundColor(0xCC333333); // 设置透明度80%
        mTitleLeftTv = (TextView) findViewById(R.id.activity_preview_title_left_tv);
        mTitleRightTv = (TextView) findViewById(R.id.activity_preview_title_right_tv);
        mPreviewCameraIv = (SubsamplingScaleImageView) findViewById(R.id.id_preview_camera_iv);
        // 获取传过来的数据
        final String cameraUrl = getIntent().getStringExtra(PHOTO_LOCAL_PATH);
        if (cameraUrl != null && !TextUtils.isEmpty(cameraUrl)) {
            mPath = cameraUrl;
            // A degree value above zero takes the rotate-and-save path; zero or less shows the
            // file as it is.
            final int orientation = LocalBitmap.readPictureDegree(cameraUrl);
            if (orientation > 0) {
                LogUtil.i(TAG, "ori:" + orientation);
                new Thread() {
                    @Override
                    public void run() {
                        // The full-size decode, rotate and save run off the main thread, and the
                        // view stays empty until the rotated copy is ready.
                        final Bitmap bmp = BitmapFactory.decodeFile(cameraUrl);
                        final Bitmap rotateBitmap = LocalBitmap.rotateBitmap(mActivity, bmp, orientation);
                        // The copy is named by the current time in milliseconds plus "_zoom.png",
                        // so each preview writes a new file rather than replacing an earlier one.
                        final String absolutePath = ExternalFileStorage.getDocFile(mActivity, System.currentTimeMillis() + "_zoom.png").getAbsolutePath();
                        boolean bool = LocalBitmap.saveBmpToPath(rotateBitmap, absolutePath);
                        // If saving fails nothing is posted: the view keeps no image and mPath
                        // keeps the original path.
                        if (bool) {
                            // View changes must happen on the UI thread, and mPath is updated
                            // there too, on the same thread where the confirm handler reads it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPreviewCameraIv.setImage(ImageSource.uri(absolutePath));
                                    mPath = absolutePath;
                                }
                            });
                        }
                    }
                }.start();
            } else {
                mPreviewCameraIv.setImage(ImageSource.uri(cameraUrl));
            }
        } else {
            // A missing or empty path only shows a toast; the activity stays open and the
            // listeners below are still attached.
            ToastUtils.makeText(this, "图片路径错误", Toast.LENGTH_SHORT);
        }
        setListener();
    }

    /**
     * 为控件添加监听
     */
    private void setListener() {
        mTitleLeftTv.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_preview_title_left_tv:
                // Cancel finishes without setResult, so the caller receives RESULT_CANCELED.
                finish();
                break;
            case R.id.activity_preview_title_right_tv:
                Intent intent = new Intent();
                // mPath is still null when no path arrived, and then RESULT_OK is sent with no
                // extra.
                if (!TextUtils.isEmpty(mPath)) {
                    intent.putExtra(PHOTO_LOCAL_PATH, mPath);
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
