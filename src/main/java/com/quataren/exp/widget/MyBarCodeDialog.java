/*
 * Shows the logged-in user's QR card: avatar, name, certification badge and a QR code built from
 * the scan URL plus the user's uri. onCreate removes the title, sets the rounded background and
 * the layout, then initview binds the views and calls initData. initData reads the current user
 * from AppContext and fills every view, or closes the dialog with a toast when no one is logged
 * in. generateQRImage turns the URL into a black-on-transparent bitmap, then getCenterBitmap fills
 * the centre avatar view and a second badge. The user field is set in initData and read by both
 * later steps, so they run only on its logged-in branch.
 */
package com.quataren.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;

import java.util.Hashtable;

public class MyBarCodeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private SimpleDraweeView mCiv; //用户头像
    private SimpleDraweeView mBarcodeCenterIv; //二维码中间的头像
    private FrameLayout mCertifyFl; //认证图标
    private FrameLayout mCertify2Fl; //认证图标
    private ImageView mCloseIv; //关闭按钮
    private TextView mNameTv; //称呼
    private ImageView mBarcodeIv; //二维码
    private TextView mDescriptionTv;//描述

    /**
     * Current user, assigned in initData only when logged in; generateQRImage and getCenterBitmap
     * dereference it, so they are reached only after that assignment.
     */
    private AppUser user;

    public MyBarCodeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyBarCodeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public MyBarCodeDialog(Context context, boolean flag,
                            DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
        this.context = context;
    }

    private String TAG = "MyBarCodeDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the window is
        // configured first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawableResource(R.drawable.shape_rounded_miaobian);
        setContentView(R.layout.dialog_my_barcode);
        // initview looks views up with findViewById, so it runs after setContentView; before that
        // every lookup would return null.
        initview();

    }

    /**
     * 初始化资源ID
     */
    private void initview() {
        mCiv = (SimpleDraweeView) findViewById(R.id.dialog_my_barcode_portrait_civ);
        mCertifyFl = (FrameLayout) findViewById(R.id.add_certify_fl);
        mNameTv = (TextView) findViewById(R.id.dialog_my_barcode_salutation_tv);
        mCloseIv = (ImageView) findViewById(R.id.dialog_my_barcode_close_iv);
        mBarcodeIv = (ImageView) findViewById(R.id.dialog_my_barcode_code_iv);
        mBarcodeCenterIv = (SimpleDraweeView) findViewById(R.id.dialog_my_barcode_code_center_iv);
        mCertify2Fl = (FrameLayout) findViewById(R.id.add_certify2_fl);
        mDescriptionTv = (TextView) findViewById(R.id.dialog_my_barcode_code_description_tv);
        // The close icon is the only view registered with this dialog as listener, and onClick
        // dismisses on it.
        mCloseIv.setOnClickListener(this);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        try {
            if (AppContext.isLogined()) {
                user = AppContext.getCurrentUser();
                LogUtil.i(TAG, "user: " + user.toString());
                user.getUri();
                mCiv.setImageURI(GstoneUtil.getHeadUri(user.getAvatarPath()));

                // The badge is only ever made visible here, never hidden, so for non-certified
                // users its layout default decides what shows.
                Boolean isCertified = user.isCertified(); // 是否认证
                if (isCertified) {
                    mCertifyFl.setVisibility(View.VISIBLE);
                }

                String name = user.getName();
                // Concatenating "" turns a null name into the text "null" instead of passing null
                // to the TextView.
                mNameTv.setText(name + "");

                generateQRImage();

            }else {
                // With no logged-in user nothing is drawn; the dialog closes and a toast asks the
                // user to log in again.
                dismiss();
                ToastUtils.makeText(getContext(),"请重新登录");
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成二维码
     */
    private void generateQRImage() throws WriterException {
        // 二维码的格式url拼接su参数
        String data = Config.getScanBarcodeUrl() + "&su=" + user.getUri();
        // ERROR_CORRECTION H is ZXing's highest level; CHARACTER_SET ISO-8859-1 sets how the
        // encoder turns the URL string into bytes.
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        try {
            // 将数据，以二维码的格式填入BitMatrix;
            BitMatrix bitMatrix = new MultiFormatWriter().encode(data,
                    BarcodeFormat.QR_CODE, 500, 500, hints);
            // The matrix may come back larger than the requested 500 when the code needs more
            // modules, so the real size is read back rather than assumed.
            int width = bitMatrix.getWidth(); // 获得二维码的宽
            int height = bitMatrix.getHeight(); // 获得二维码的高
            // Row-major ARGB array: point (x, y) is at y * width + x, e.g. x=3, y=2 in a 500-wide
            // matrix is index 1003. Set modules become opaque black 0xff000000 and the rest 0,
            // fully transparent, so the view's background shows through.
            int[] pixels = new int[width * height];
            // 通过双层循环来遍历二维码的每一个点
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = 0xff000000;
                    else
                        pixels[y * width + x] = 0;
                }
            }

            // ARGB_8888 keeps the alpha channel that the transparent pixels depend on.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // setPixels copies a 488 by 488 region from the array, reading rows with stride width
            // from offset 0, into the bitmap's top-left corner; pixels outside that region keep
            // the new bitmap's initial transparent value.
            bitmap.setPixels(pixels, 0, width, 0, 0, 488, 488);

            mBarcodeIv.setImageBitmap(bitmap);

            // Runs only after the code bitmap is set, and reads the same user field.
            getCenterBitmap();

        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws cenbmp onto qrBitmap in place and returns that same object, so qrBitmap must be
     * mutable for the Canvas. The subtraction and division are done in int before the float
     * conversion: 401 - 100 gives 150, not 150.5; for a 500 bitmap and a 100 image both offsets
     * are 200.
     */
    private Bitmap overlayBitmap(Bitmap cenbmp, Bitmap qrBitmap) {

        float layX = (qrBitmap.getHeight() - cenbmp.getHeight()) / 2;

        float layY = (qrBitmap.getWidth() - cenbmp.getWidth()) / 2;

        // 把LOGO放到二维码中间
        Paint paint = new Paint();
        Canvas canvas = new Canvas(qrBitmap);
        canvas.drawBitmap(cenbmp, layX, layY, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return qrBitmap;
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, because the close icon is the only view this listener is attached
        // to.
        if (v == mCloseIv){
            this.dismiss();
        }
    }

    /**
     * Loads the same avatar path as the header into the centre view and shows the second badge
     * under the same certification rule as initData.
     */
    private void getCenterBitmap(){
        mBarcodeCenterIv.setImageURI(GstoneUtil.getHeadUri(user.getAvatarPath()));

        Boolean isCertified = user.isCertified(); // 是否认证
        if (isCertified) {
            mCertify2Fl.setVisibility(View.VISIBLE);
        }
    }

}
