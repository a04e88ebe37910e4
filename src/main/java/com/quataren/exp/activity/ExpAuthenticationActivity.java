/*
 * Runs the screen where a user submits identity certification: a name, a company, a practice
 * certificate number of 14 or 17 characters, and one certificate photo. The current status and
 * saved values come in through the launch intent, and setCertifyStatus decides which fields can be
 * edited. Submitting starts a chain of steps: the submit handler checks the form, uploadOSS sends
 * the picked image to object storage, and its success callback passes the returned object key to
 * uploadLawyerInf, which posts the form and applies the status the server returns. While the chat
 * client is logged in, an ordered-broadcast receiver takes certification-result messages and
 * updates the status live.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.bumptech.glide.Glide;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.PhotoChooserDialog;
import com.quataren.exp.R;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.GlideUtils;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.exp.utils.Tools;
import com.quataren.imagepicker.PickOrTakeImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师信息认证
 */
public class ExpAuthenticationActivity extends Activity implements View.OnClickListener {
    /**
     * Self-reference that anonymous listeners and inner receivers use instead of
     * ExpAuthenticationActivity.this.
     */
    private ExpAuthenticationActivity mActivity = this;
    protected Context mContext = this;
    private EditText edName;
    private EditText edCompany;
    private EditText edCertificate;
    private RelativeLayout submitImg;
    private ImageView certificatePhonto, arrow;
    /**
     * Request code that optionPicture passes to the image picker; onActivityResult acts only on
     * results that carry this code.
     */
    public static final int MODIFY_LAWYER_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE = 204;
    /**
     * Local path of the newly picked image, set only in onActivityResult. The submit handler
     * refuses to send the form while it is empty, so every submission needs a freshly picked
     * photo, even when older photos exist.
     */
    private String uploadPath;
    private ProgressDialog mProgressDialog;
    private String name, lisenceNo, company;
    private String expStatus;
    /**
     * Replaced in onCreate by the "photos" intent extra. It holds previously uploaded photo keys,
     * which Config.getDefaultUrl turns into URLs. A newly picked image is not added here, so
     * "view" actions show the old photos.
     */
    ArrayList<String> photos = new ArrayList<String>();
    ArrayList<String> photos_local = new ArrayList<String>();

    /**
     * Status codes that setCertifyStatus and the upload callbacks use; the server's "s" field and
     * the expStatus extra are read as the same numbers.
     */
    final int DEF_CERTIFY_VAULE = -1;
    final int UN_CERTIFY = 0;
    final int CER_TIFICATIONED = 2;
    final int RE_CERTIFY = 3;
    final int CERTIFY_ING = 1;
    int currentCertifyStatus = -1;

    private NewMessageBroadcastReceiver receiver;
    private OfflineMessageBroadcastReceiver offlineReceiver;

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // New-message broadcasts are ordered, so aborting here stops lower-priority receivers
            // (this one registers at priority 12) from also handling a message shown on this
            // screen.
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            // The message is removed from the "admin" conversation before MessageUtil handles it,
            // so it does not stay in that stored conversation.
            EMConversation conv = EMChatManager.getInstance().getConversation("admin");
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            if (message != null) {
                conv.removeMessage(msgid);
                MessageUtil.handlerNewMessage(mActivity, message);

                // The "nt" attribute defaults to 0, so messages without it never match the
                // certification-result type below.
                int type = message.getIntAttribute("nt", 0);

                // 18: 认证结果通知
                if (18 == type) {
                    // The result is read from the current user's isCertified flag, not from the
                    // message itself. A certified user moves to status 2; otherwise a rejection
                    // toast is shown and the form is reopened with status 0.
                    if (AppContext.getCurrentUser().isCertified())
                        setCertifyStatus(2);
                    else {
                        ToastUtils.makeText(mContext, "您的认证已驳回");
                        setCertifyStatus(0);
                    }
                }
            }
        }
    }

    private class OfflineMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Consumes offline-message broadcasts while this screen is registered, so
            // lower-priority receivers do not get them.
            abortBroadcast();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_authentication);
        // getExtras() must return a non-null bundle, and expStatus must hold a decimal integer
        // because it is parsed later in this method.
        expStatus = getIntent().getExtras().getString("expStatus");

        name = getIntent().getExtras().getString("expName");
        lisenceNo = getIntent().getExtras().getString("lisenceNo");
        company = getIntent().getExtras().getString("company");
        photos = getIntent().getExtras().getStringArrayList("photos");
        Log.e("tag", "yanyan lisenceNo======33333=" + lisenceNo);
        // initView must run before setCertifyStatus, because setCertifyStatus enables or disables
        // the edit texts that initView looks up.
        initActionBar();
        initView();
        setCertifyStatus(Integer.parseInt(expStatus));
        registerMsgReceiver();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // With no action bar there is no back or submit button, so the custom bar is skipped.
        if (actionBar == null)
            return;

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Back
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_my_custom, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
        v.findViewById(R.id.actionbar_custom_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });

        // Submit
        TextView submit = (TextView) v.findViewById(R.id.actionbar_custom_right_tv);
        submit.setText("提交");
        submit.setClickable(true);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Status "1" means a review is in progress, so a second submission is refused
                // before any field is checked.
                if (expStatus.equals("1")) {
                    ToastUtils.makeText(mActivity, "正在审核中，请勿重复提交");
                } else {
                    // Fields are checked in order (name, certificate number, photo), and only the
                    // first problem is reported. The name is trimmed here, but the certificate
                    // text is checked untrimmed.
                    String name = edName.getText().toString().trim();
                    if (Tools.isEmpty(name)) {
                        ToastUtils.makeText(mContext, "请填写您的姓名");
                        return;
                    }
                    String edCertificatetv = edCertificate.getText().toString();
                    if (Tools.isEmpty(edCertificatetv)) {
                        ToastUtils.makeText(mContext, "请填写您的执业证号");
                        return;
                    }
                    // The length is checked on the raw text. For example, "12345678901234" (14
                    // characters) passes, but the same number with a trailing space (15
                    // characters) is rejected. uploadLawyerInf trims it again before sending.
                    if ((edCertificatetv.length() != 14) && (edCertificatetv.length() != 17)) {
                        ToastUtils.makeText(mContext, "执业证号格式不正确");
                        return;
                    }
                    Log.e("Tag", "yanyan uploadPath==" + uploadPath);

                    if (TextUtils.isEmpty(uploadPath)) {

                        ToastUtils.makeText(mContext, "请选择执业证照");
                        return;

                    }
                    // The dialog is shown before the upload starts and is not cancelable. The code
                    // dismisses it when the upload or the server post ends; onDestroy cancels it if
                    // it is still showing.
                    mProgressDialog = new ProgressDialog(ExpAuthenticationActivity.this,
                            2003);
                    mProgressDialog.setMessage("正在上传...");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    // Only the image upload starts here; the form post waits for uploadOSS's
                    // success callback to supply the object key.
                    uploadOSS(uploadPath);
                }
            }
        });

        // Title
        TextView top_tv = (TextView) v.findViewById(R.id.actionbar_custom_tv);
        top_tv.setText("身份认证");
    }

    private void initView() {
        // 公司
        edCompany = (EditText) findViewById(R.id.modifyLowyerInf2_company_et);
        // 证件号
        edCertificate = (EditText) findViewById(R.id.modifyLowyerInf2_certificate_et);
        // 证件提交
        submitImg = (RelativeLayout) findViewById(R.id.lv_certification_photo_layout2);
        submitImg.setOnClickListener(this);

        edName = (EditText) findViewById(R.id.modifyLowyerInf2_name_et);
        edName.setText(name);

        edCompany = (EditText) findViewById(R.id.modifyLowyerInf2_company_et);
        edCompany.setText(company);

        edCertificate = (EditText) findViewById(R.id.modifyLowyerInf2_certificate_et);
        Log.e("tag", "yanyan lisenceNo======113333====" + lisenceNo);
        edCertificate.setText(lisenceNo);


        certificatePhonto = (ImageView) findViewById(R.id.lv_certification2_photo_iv);
        certificatePhonto.setOnClickListener(this);
        // Only the first saved photo is previewed; later entries are shown only in
        // BigPhotoActivity.
        if (photos.size() > 0) {
            GlideUtils.loadImage(this, Config.getDefaultUrl(photos.get(0)), certificatePhonto);
        }


        arrow = (ImageView) findViewById(R.id.lv_arrow2);
        arrow.setOnClickListener(this);

        // Blocks new photo picks from the row while expStatus is "1", which matches the submit
        // handler's refusal.
        submitImg.setClickable((TextUtils.equals("1", expStatus)) ? false : true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The row and the arrow both open the same upload/view chooser.
            case R.id.lv_certification_photo_layout2:
            case R.id.lv_arrow2:
                optionPicture();
                break;
            case R.id.lv_certification2_photo_iv:
                // Opens the full-screen viewer on the first saved photo. Nothing happens when no
                // photos were passed in.
                if (!photos.isEmpty()) {
                    Intent intent = new Intent(this, BigPhotoActivity.class);
                    intent.putStringArrayListExtra("photo_path_list", photos);
                    intent.putExtra("photo_position", 0);
                    intent.putExtra("photo_type", 0);
                    intent.putExtra("photo_default_resid", R.drawable.picture_loading);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks leave uploadPath and the preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MODIFY_LAWYER_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE:
                    if (data != null) {
                        // The picker returns the chosen file's path in "upload_path". It becomes
                        // the image that the next submit uploads and replaces the preview in place
                        // of the saved photo.
                        uploadPath = data.getStringExtra("upload_path");

                        File uploadPaths = new File(uploadPath);
                        Log.e("tag", "yanyan uploadPath=====" + uploadPaths);
                        Glide.with(this).load(uploadPaths).asBitmap().into(certificatePhonto);
                    }
                    break;
            }
        }
    }

    /**
     * Offers two choices by position: 0 picks one new image, and 1 views the saved photos.
     */
    private void optionPicture() {
        final PhotoChooserDialog dialog = new PhotoChooserDialog(this);
        List<String> itemList = new ArrayList<String>();
        itemList.add("上传证照");
        itemList.add("查看证照");
        dialog.setItems(itemList);
        dialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                Intent intent;
                switch (position) {
                    case 0:
                        intent = new Intent(mActivity, PickOrTakeImageActivity.class);
                        // Limits the picker to a single image, because the form sends one photo
                        // key.
                        intent.putExtra("extra_nums", 1);
                        intent.putExtra("from_page", 2);
                        startActivityForResult(intent,
                                MODIFY_LAWYER_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE);
                        break;
                    case 1:
                        // An empty photos list shows a toast instead of opening an empty viewer.
                        if (!photos.isEmpty()) {
                            intent = new Intent(mActivity, BigPhotoActivity.class);
                            intent.putStringArrayListExtra("photo_path_list", photos);
                            intent.putExtra("photo_position", 0);
                            intent.putExtra("photo_type", 0);
                            intent.putExtra("photo_default_resid", R.drawable.picture_loading);
                            startActivity(intent);
                        } else {
                            ToastUtils.makeText(mActivity, "您还没有上传证照");
                        }
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Receives the object key returned by the storage upload and sends it as the single entry of
     * the "lp" array, together with the name ("n"), company ("cn") and trimmed certificate number
     * ("ln").
     */
    private void uploadLawyerInf(String picStr) {
        Log.e("tag", "yanyan picStr======" + picStr);
        String url = "http://api.example/exp/ModifyInfo.do?v=1.0.0";
        JSONObject params = new JSONObject();
        try {
            // "flg" is always sent as 1 from this screen.
            params.put("flg", 1);
            params.put("n", edName.getText().toString());
            params.put("cn", edCompany.getText().toString());
            params.put("ln", edCertificate.getText().toString().trim());
            List<String> list = new ArrayList<String>();
            list.add(picStr);
            params.put("lp", new JSONArray(list));

            HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The dialog is dismissed before the result code is checked, so it closes on
                    // both accepted and refused responses.
                    mProgressDialog.dismiss();
                    // 更改本地用户信息
                    if (!edName.getText().toString().equals(AppContext.getCurrentUser().getName())) {
                        AppContext.getCurrentUser().setName(edName.getText().toString());
                        AppContext.saveCurrentUser(mContext);
                    }
                    // Only code 1000 counts as accepted. Any other code leaves the screen open
                    // with the entered values so the user can try again.
                    if (1000 == result.optInt("c")) {

                        if (currentCertifyStatus == RE_CERTIFY) {
                            currentCertifyStatus = DEF_CERTIFY_VAULE;
                        }

                        if (result != null) {
                            //根据返回的认证状态设置当前认证状态
                            int currentStatus = result.optInt("s");
                            AppContext.getCurrentUser().authStatus = currentStatus;
                            AppContext.saveCurrentUser(mContext);
                            setCertifyStatus(currentStatus);
                        }
                        ToastUtils.makeText(mContext, "提交成功", 1);
                        finish();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // The dialog must close on failure too, because it was made non-cancelable
                    // before the upload.
                    mProgressDialog.dismiss();
                    //认证失败，设置回原来的认证状态
                    if (currentCertifyStatus == RE_CERTIFY) {
                        currentCertifyStatus = DEF_CERTIFY_VAULE;
                        int authStatus = AppContext.getCurrentUser().authStatus;
                        setCertifyStatus(authStatus);
                    }


                }
            }, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置认证状态
     *
     * @param currentCertifyStatus 0:未认证||3:重新认证
     *                             1:认证中
     *                             2:已认证
     */
    public void setCertifyStatus(int currentCertifyStatus) {
        // The parameter has the same name as the field, so the switch reads the argument and the
        // field is not changed here. Values other than 0 to 3 match no case and change nothing.
        switch (currentCertifyStatus) {
            case UN_CERTIFY: //未认证||重新认证
            case RE_CERTIFY:
                // Status 3 is stored as 0, so after a re-certify request the saved status reads
                // "not certified" and the form is editable.
                AppContext.getCurrentUser().setAuthStatus(UN_CERTIFY);
                AppContext.saveCurrentUser(mContext);
                //1，提交申请认证
                edName.setEnabled(true);
                edCompany.setEnabled(true);
                edCertificate.setEnabled(true);
                break;
            case CERTIFY_ING://认证中
                // Fields are locked while a review is pending, matching the submit handler's
                // refusal for status "1".
                AppContext.getCurrentUser().authStatus = CERTIFY_ING;
                AppContext.saveCurrentUser(mContext);
                // 2, 认证中
                edName.setEnabled(false);
                edCompany.setEnabled(false);
                edCertificate.setEnabled(false);
                break;
            case CER_TIFICATIONED://已认证
                AppContext.getCurrentUser().authStatus = CER_TIFICATIONED;
                AppContext.saveCurrentUser(mContext);
                // Certified users can still edit, which allows a new submission to replace the
                // approved data.
                edName.setEnabled(true);
                edCompany.setEnabled(true);
                edCertificate.setEnabled(true);
                break;
        }
    }

    /**
     * 上传证件信息到OSS
     *
     * @param uploadPath 本地图片路径
     */
    private void uploadOSS(String uploadPath) {
        try {
            // The callback methods run after this call returns. The catch below covers only
            // exceptions thrown while starting the upload, and closes the dialog that the submit
            // handler opened.
            MyFileStorage.uploadFeedPicture(mContext, uploadPath, new SaveCallback() {
                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {
                }

                @Override
                public void onSuccess(String objectKey) {
                    Log.e("tag", "yanyan objectName======" + objectKey);
                    // An empty object key ends the chain without posting the form; only the dialog
                    // is closed.
                    if (!TextUtils.isEmpty(objectKey)) {
                        uploadLawyerInf(objectKey);
                    } else {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    // A failed image upload shows a toast and closes the dialog; the form is not sent.
                    mProgressDialog.dismiss();
                    ToastUtils.makeText(mContext, "上传图片失败");
                }
            });
        } catch (Exception e) {
            mProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    private void registerMsgReceiver() {
        try {
            // Receivers are registered only while the chat client reports a login; otherwise no
            // live certification updates reach this screen.
            if (GStoneChatLib.getIsLogined()) {
                // Unregistering first keeps a repeated call from registering the same receivers
                // twice.
                unregisterMsgReceiver();

                receiver = new NewMessageBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
                // Priority 12 orders this receiver ahead of lower-priority new-message receivers,
                // so its abortBroadcast takes effect.
                intentFilter.setPriority(12);
                registerReceiver(receiver, intentFilter);

                // 注册一个离线消息的BroadcastReceiver
                offlineReceiver = new OfflineMessageBroadcastReceiver();
                IntentFilter offlineIntentFilter = new IntentFilter(
                        EMChatManager.getInstance().getOfflineMessageBroadcastAction());
                registerReceiver(offlineReceiver, offlineIntentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterMsgReceiver() {
        try {
            // Each receiver is released in its own try block, so a failure with one does not keep
            // the other registered. Fields are nulled so a later call skips already-released
            // receivers.
            if (null != receiver) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (null != offlineReceiver) {
                unregisterReceiver(offlineReceiver);
                offlineReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mProgressDialog stays null until the first submit passes validation.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }
}
