/*
 * Shows and edits the signed-in user's profile: name, level, company, certificate number, a
 * signature text and a list of qualification strings. On creation it fetches the profile by the
 * user's uid, fills the fields and builds one row per qualification inside a container whose last
 * child is the add entry. Qualification and signature edits happen in child activities started for
 * result, and their replies update the shared list and its rows. Saving validates the fields,
 * posts them, then stores the new name locally, returns the posted JSON as the result and
 * finishes. While resumed and logged in to chat, a receiver consumes new-message broadcasts and
 * reloads the profile for one notification type.
 */
package com.quataren.exp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.MyInputFilter;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.SignatureActivity;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.exp.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfInfoActivity extends GStoneBaseActivity {
    private SelfInfoActivity mActivity = this;
    private AppUser currentUser;
    /**
     * Uid of the current user, used only to build the profile fetch URL.
     */
    private int eid;
    /**
     * Rebuilt on each save; the success callback reads this field rather than the server reply, so
     * the posted values are what reach the cached user and the result intent.
     */
    private JSONObject basicInfo;
    private EditText tvName, tvLevel, tvCompany, tvCertNO;
    private EditText tvMood;
    private ViewGroup vgQualification;
    private View tvAddQualification;
    /**
     * Qualification texts in display order; entry i belongs to child i of vgQualification, and the
     * whole list is handed to QualificationActivity on every edit.
     */
    private ArrayList<String> list;

    /**
     * Request codes that onActivityResult uses to tell the two child editors apart.
     */
    private static final int ADD_QUALIFICATION_REQUEST = 1;
    private static final int EDIT_SIGNATUE = 2;

    /**
     * Signature text captured when the editor is launched.
     */
    private String signature;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        return inflater.inflate(R.layout.activity_self_info, null);
    }

    @Override
    protected void initView() {
        setLeftDrawable(R.drawable.back);
        setRightTitleColor(getResources().getColor(R.color.gstone_gray_blue));
        setRightTitle("保存");
        setTitle("个人信息");
        setContentView(R.layout.activity_self_info);
        currentUser = AppContext.getCurrentUser();
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initialize();

        // Certified users cannot change name or certificate number; company only gets TYPE_NULL
        // input type and stays enabled.
        if (currentUser != null && currentUser.isCertified()) {
            tvName.setEnabled(false);
            tvCompany.setInputType(InputType.TYPE_NULL);
            tvCertNO.setEnabled(false);
        }
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }

    @Override
    protected void onRightClick() {
        // Saving happens only when the network check passes; otherwise the tap does nothing.
        if (AndroidUtil.isNetworkAvailable(mActivity)) {
            saveSelfInfo();
        }
    }

    private void initialize() {
        eid = AppContext.getCurrentUser().getUid();

        tvName = (EditText) findViewById(R.id.tvName);
        // Every text field gets its own MyInputFilter: limit 30 for the short fields, the
        // certificate number with an extra false flag, and 1000 for the signature.
        tvName.setFilters(new InputFilter[]{new MyInputFilter(30, SelfInfoActivity.this)});

        tvLevel = (EditText) findViewById(R.id.tvLevel);
        tvLevel.setFilters(new InputFilter[]{new MyInputFilter(30, SelfInfoActivity.this)});


        tvCompany = (EditText) findViewById(R.id.tvCompany);
        tvCompany.setFilters(new InputFilter[]{new MyInputFilter(30, SelfInfoActivity.this)});


        tvCertNO = (EditText) findViewById(R.id.tvCertNO);
        tvCertNO.setFilters(new InputFilter[]{new MyInputFilter(30, SelfInfoActivity.this, false)});


        tvMood = (EditText) findViewById(R.id.tvMood);
        tvMood.setFilters(new InputFilter[]{new MyInputFilter(1000, SelfInfoActivity.this)});

        // Tapping the signature field opens the separate signature editor.
        tvMood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goSignatureActivity();
            }
        });

        vgQualification = (ViewGroup) findViewById(R.id.container_qualification);
        tvAddQualification = findViewById(R.id.tvAddQualification);
        tvAddQualification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goQulificationActivity();
            }
        });
        // The list must exist before loadLawyerInfo, because its success callback fills it.
        list = new ArrayList<String>();
        loadLawyerInfo();

    }

    /**
     * Runs from initialize and again from refreshInfo; it is skipped when offline, and a failed
     * request leaves the current field contents as they are.
     */
    private void loadLawyerInfo() {
        if (AndroidUtil.isNetworkAvailable(mActivity)) {
            try {
                String url = Config.getExpertInfoUrl(eid);

                HttpManager.getInstance().get(this, url, new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            displayBasicInfo(json);

                            // Without a "ql" array the list is only cleared; existing rows are
                            // left in place.
                            if (json.has("ql")) {
                                loadQualification(json.getJSONArray("ql"));
                            } else {
                                loadQualification(null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {

                    }
                }, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The argument is the JSON that was posted; if it lacks "n", getString throws, the exception
     * is printed and the activity stays open.
     */
    private void finishSaveSelfInfo(JSONObject json) {
        try {
            String name = json.getString("n");
            AppUser user = AppContext.getCurrentUser();
            user.setName(name);
            AppContext.saveCurrentUser(this);
            // Marks that the profile changed and returns the posted JSON as a string under "data"
            // with RESULT_OK.
            AppConfig.setAppSettingBoolean(this, "user_update_info", true);

            Intent data = new Intent();
            data.putExtra("data", json.toString());
            setResult(RESULT_OK, data);
            ToastUtils.makeText(this, "保存成功", 0);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * optString gives an empty string for missing keys, so absent values clear their field; the
     * keys match those written in saveSelfInfo.
     */
    private void displayBasicInfo(JSONObject json) {
        String name = json.optString("n");
        String level = json.optString("g");
        String company = json.optString("cn");
        String certNO = json.optString("ln");
        String mood = json.optString("s");

        tvName.setText(name);
        tvLevel.setText(level);
        tvCompany.setText(company);
        tvCertNO.setText(certNO);
        tvMood.setText(mood);
    }

    /**
     * Each text is appended to list, then loadQualificationItem writes it again at the same index,
     * so no duplicate appears.
     */
    private void loadQualification(JSONArray arr) {
        list.clear();
        if (arr != null) {
            try {
                for (int i = 0; i < arr.length(); i++) {
                    String text = arr.getString(i);
                    list.add(text);
                    loadQualificationItem(i, text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used after a deletion. Example: three rows plus add entry (4 children), row 1 deleted leaves
     * list size 2; rows 0 and 1 are rebound to the remaining texts, maxItems is 3, and the loop
     * removes child 2, the old third row.
     */
    private void reloadQualification() {
        try {
            for (int i = 0; i < list.size(); i++) {
                String text = list.get(i);
                loadQualificationItem(i, text);
            }

            // the last child is the "add" entry, so drop surplus items just before it
            int maxItems = list.size() + 1;
            while (vgQualification.getChildCount() > maxItems) {
                vgQualification.removeViewAt(vgQualification.getChildCount() - 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-negative id that points at an existing row (child count minus the add entry is greater
     * than id) reuses that row; otherwise a new row is inserted just before the add entry and id
     * becomes its index. Example: two rows plus add (3 children) and id -1 gives a new row at
     * index 2.
     */
    private void loadQualificationItem(int id, String text) {
        View v;
        if (id > -1 && vgQualification.getChildCount() - 1 > id) {
            v = vgQualification.getChildAt(id);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            v = inflater.inflate(R.layout.list_item_qualification, vgQualification, false);
            id = vgQualification.getChildCount() - 1;
            vgQualification.addView(v, id);
        }

        // Keeps list in step with the rows: replace at an existing index, append for a new row.
        if (list.size() > id) {
            list.set(id, text);
        } else {
            list.add(text);
        }

        // Final copy of the possibly reassigned index for the click listeners; the title shows it
        // one-based.
        final int ID = id;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goQulificationActivity(ID);
            }
        });
        TextView tvTitle = (TextView) v.findViewById(R.id.item_title);
        TextView tvName = (TextView) v.findViewById(R.id.item_name);
        tvTitle.setText(getString(R.string.qualification_format, ID + 1));
        tvName.setText(text);

        // The name text also opens the editor for the same index.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goQulificationActivity(ID);
            }
        });
    }

    /**
     * Plain start with no result expected.
     */
    void goActivity(Class<?> target) {
        Intent intent = new Intent(this, target);
        startActivity(intent);
    }

    private void goSignatureActivity() {
        Intent intent = new Intent(this, SignatureActivity.class);
        // The current text is sent as the "signature" extra; the reply returns under the same key.
        signature = tvMood.getText().toString();
        intent.putExtra("signature", signature);
        startActivityForResult(intent, EDIT_SIGNATUE);
    }

    private void goQulificationActivity() {
        goQulificationActivity(-1);
    }

    /**
     * An id of -1 asks for a new entry; the editor's reply is handled in the
     * ADD_QUALIFICATION_REQUEST branch.
     */
    private void goQulificationActivity(int id) {
        Intent intent = new Intent(this, QualificationActivity.class);
        intent.putExtra("id", id);
        intent.putStringArrayListExtra("list", list);
        startActivityForResult(intent, ADD_QUALIFICATION_REQUEST);
    }

    /**
     * Only rejects an empty name, with a toast.
     */
    boolean checkInputIsOk(String name) {
        boolean ok = false;
        if (name.equals("")) {
            ToastUtils.makeText(this, "姓名不能为空", 0);
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Checks run in order and stop at the first failure, which shows its toast. The length rule
     * applies only when authStatus is 1: a 15-character number is rejected then, accepted for any
     * other status, while 14 or 17 characters always pass.
     */
    boolean checkInputIsOk() {
        boolean ok = false;
        String name = tvName.getText().toString();
        String level = tvLevel.getText().toString();
        String company = tvCompany.getText().toString();
        String certNO = tvCertNO.getText().toString();
        if (Tools.isEmpty(name)) {
            ToastUtils.makeText(this, "姓名不能为空");
        } else if (!Util.checkRegisterInput(name)) {
            ToastUtils.makeText(this, "姓名只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头", 0);
        } else if (Tools.isEmpty(level)) {
            ToastUtils.makeText(this, "职级不能为空");
        } else if (!Util.checkRegisterInput(level)) {
            ToastUtils.makeText(this, "职级只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头", 0);
        } else if (Tools.isEmpty(company)) {
            ToastUtils.makeText(this, "所在单位不能为空");
        } else if (!Util.checkRegisterInput(company)) {
            ToastUtils.makeText(this, "所在单位只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头", 0);
        } else if (Tools.isEmpty(certNO)) {
            ToastUtils.makeText(this, "执业证号不能为空");
        } else if (certNO.length() > 0 && (certNO.length() != 14 && certNO.length() != 17) && currentUser != null && currentUser.authStatus == 1) {
            ToastUtils.makeText(this, "执业证号不规范");
        } else {
            ok = true;
        }
        return ok;
    }

    private void saveSelfInfo() {
        try {
            if (checkInputIsOk()) {
                String name = tvName.getText().toString();
                String level = tvLevel.getText().toString();
                String company = tvCompany.getText().toString();
                String certNO = tvCertNO.getText().toString();
                String mood = tvMood.getText().toString();

                // The keys written here are the same ones displayBasicInfo reads.
                basicInfo = new JSONObject();
                basicInfo.put("n", name);
                basicInfo.put("g", level);
                basicInfo.put("cn", company);
                basicInfo.put("ln", certNO);
                basicInfo.put("s", mood);

                String url = Config.getEditExpertInfoUrl();

                // Request failures are ignored and the server's reply is not used; only the posted
                // object is applied.
                HttpManager.getInstance().post(this, url, basicInfo, new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        finishSaveSelfInfo(basicInfo);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                    }
                }, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped, and super.onActivityResult runs only for OK
        // results.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case ADD_QUALIFICATION_REQUEST: {
                        int id = data.getIntExtra("id", -1);
                        String text = data.getStringExtra("text");
                        // A null text means the entry at id was deleted: it is removed from the
                        // list and the rows are rebound and trimmed.
                        if (text == null) {
                            list.remove(id);
                            reloadQualification();
                        } else {
                            // A returned id of -1 appends a new row; any other id updates the
                            // existing row.
                            loadQualificationItem(id, text);
                        }
                        break;
                    }
                    case EDIT_SIGNATUE: {
                        String signature = data.getStringExtra("signature");
                        tvMood.setText(signature);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is in the foreground.
        registerRefreshNewInfoReceiver();
    }

    @Override
    protected void onPause() {
        unregisterRefreshNewInfoReceiver();
        super.onPause();
    }


    private NewMessageBroadcastReceiver receiver;

    private void registerRefreshNewInfoReceiver() {
        // Removing any earlier receiver first prevents it from being registered twice.
        unregisterRefreshNewInfoReceiver();
        try {
            if (GStoneChatLib.getIsLogined()) {
                receiver = new NewMessageBroadcastReceiver();
                IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
                // Priority 10 lets this receiver run ahead of lower-priority receivers of the
                // ordered broadcast.
                filter.setPriority(10);
                registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterRefreshNewInfoReceiver() {
        try {
            if (receiver != null) {
                // Clearing the field makes later calls, such as the one in onDestroy after
                // onPause, do nothing; exceptions from unregistering are swallowed.
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {

        }
    }

    private void refreshInfo(EMMessage msg) {
        // A missing attribute reads as 0, so such messages never trigger a reload.
        int nt = msg.getIntAttribute("nt", 0);

        // notification type 11 means the profile changed on the server
        if (nt == 11) {
            loadLawyerInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshNewInfoReceiver();
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Aborting consumes the ordered broadcast, so lower-priority receivers do not get it;
            // the message is still passed to MessageUtil.handlerNewMessage here.
            abortBroadcast();
            String msgId = intent.getStringExtra("msgid");
            // The message is looked up by the broadcast's id; if it is not found, nothing is
            // handled.
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            if (message != null) {
                MessageUtil.handlerNewMessage(mActivity, message);
                refreshInfo(message);
            }
        }
    }

}
