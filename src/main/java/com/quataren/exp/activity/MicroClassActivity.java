/*
 * Lists the document types of one department, loaded from the backend using the do and dt values
 * passed in the launching intent's extras. Tapping a row records a click for it and opens
 * MicroClassDetailActivity with that row's fields. A long press asks to delete the row, but only
 * when the do and ou extras are equal. After a successful delete the list is cleared and fetched
 * again. The title bar's right button only shows a dialog pointing to a web portal for creating
 * new entries.
 */
package com.quataren.exp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.MicroClassAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.data.MicroClassEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroClassActivity extends FragmentActivity {
    /**
     * Holds the do extra; it is sent as the do query parameter and compared with ou to decide
     * whether deletion is allowed.
     */
    private String doo;
    private String ou;
    private String dt;

    private ListView listView;
    private MicroClassAdapter adapter;
    /**
     * Shared with every adapter created in getMessage; rows are appended to it, so it must be
     * cleared before a reload to avoid duplicates.
     */
    private List<MicroClassEntity> list = new ArrayList<MicroClassEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_micro_class);
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, so the launching code must
        // supply do, ou, dt and title.
        Bundle bundle = intent.getExtras();
        doo = bundle.getString("do");
        ou = bundle.getString("ou");
        dt = bundle.getString("dt");
        TitleBar mTitle = (TitleBar) findViewById(R.id.jigou_title);
        // The first listener finishes the activity, the title comes from the extras, and the
        // right-hand text opens the portal hint dialog.
        mTitle.setRightStr(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        }, bundle.getString("title"), "新建", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialogBack();
            }
        });
        listView = (ListView) findViewById(R.id.microclasss_listView);
        // The request is asynchronous, so the list stays empty until the response sets an adapter.
        getMessage();

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int positon, long arg3) {
                // The check calls equals on doo, so a missing do extra would throw here on the
                // first long press.
                if (doo.equals(ou)) {
                    initDialog("确定要删除吗", positon);
                } else {
                    ToastUtils.makeText(getApplicationContext(), "没有机构管理员权限");
                }
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The click is recorded without waiting for the response, and the detail screen
                // opens straight away.
                getLikeList(position);
                Intent intent = new Intent(getApplicationContext(), MicroClassDetailActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a detail activity already in the task, finishing
                // the activities above it instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("title", list.get(position).getTn());
                bundle.putString("time", list.get(position).getT());
                bundle.putString("message", list.get(position).getDd());
                bundle.putString("name", list.get(position).getS());
                bundle.putString("pic", list.get(position).getP());
                bundle.putString("tid", list.get(position).getTid());

                // The caller's do, ou and dt are passed on under the keys doo, ou and dt, so the
                // detail screen can repeat the same checks and requests.
                bundle.putString("doo", doo);
                bundle.putString("ou", ou);
                bundle.putString("dt", dt);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }


    /**
     * The dialog has only a negative button with an empty listener, and AlertDialog buttons
     * dismiss the dialog by default.
     */
    private void showDialogBack() {
        String URL = "portal.backend.example/coop/login/";
        new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage("请前往" + URL + "创建")
                .setNegativeButton(R.string.record_camera_cancel_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * 获取网络数据
     */
    private void getMessage() {

        String url = "http://app.backend.example/exp/QueryDeptDocTypes.do?v=1.0.0";

        // do and dt are appended as raw text without URL encoding.
        url += String.format("&do=%1$s", doo);
        url += "&dt=" + dt;

        // The post carries no body; all parameters travel in the query string.
        HttpManager.getInstance().postWithNoToast(getApplicationContext(), url, null, new IJSONCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag", "class--->" + json.toString());
                try {
                    // getString throws when c or d is missing, and the catch below then leaves the
                    // list unchanged with no message shown.
                    String code = json.getString("c");
                    String des = json.getString("d");

                    // Only the code 1000 is handled as success; any other code shows the server's
                    // d text as a toast.
                    if (code.equals("1000")) {
                        // optJSONArray returns null when "li" is absent, which is treated as an
                        // empty list.
                        JSONArray array = json.optJSONArray("li");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Each item key is copied through optString, so absent keys become
                            // empty strings rather than failures.
                            MicroClassEntity microClassEntity = new MicroClassEntity();
                            microClassEntity.setDd(object.optString("dd"));
                            microClassEntity.setDoo(object.optString("do"));
                            microClassEntity.setFtid(object.optString("ftid"));
                            microClassEntity.setO(object.optString("o"));
                            microClassEntity.setP(object.optString("p"));
                            microClassEntity.setS(object.optString("s"));
                            microClassEntity.setT(object.optString("t"));
                            microClassEntity.setTid(object.optString("tid"));
                            microClassEntity.setTl(object.optString("tl"));
                            microClassEntity.setTn(object.optString("tn"));

                            microClassEntity.setRt(object.optString("rt"));
                            microClassEntity.setCot(object.optString("cot"));

                            microClassEntity.setCt(object.optString("ct"));
                            list.add(microClassEntity);
                        }
                        // A new adapter is built on every successful load, wrapping the same list
                        // instance.
                        adapter = new MicroClassAdapter(getApplicationContext(), list);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.makeText(getApplicationContext(), des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String desc) {
            }
        });

    }

    private void getFileTypeDelete(int position) throws JSONException {
        List<String> list_deleteid = new ArrayList<String>();
        // Deletes only the one tapped row, wrapped in a single-element array under li.
        list_deleteid.add(list.get(position).getTid());

        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray(list_deleteid);
        try {
            object.put("li", array);
            HttpManager.getInstance().post(getApplicationContext(), "http://app.backend.example/exp/DeleteDeptDocTypes.do?v=1.0.0", object, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        String code = json.getString("c");
                        String des = json.getString("d");
                        // On code 1000 the list is cleared before getMessage runs, because
                        // getMessage appends to it; other codes show nothing.
                        if (code.equals("1000")) {
                            ToastUtils.makeText(getApplicationContext(), "删除成功");
                            list.clear();
                            getMessage();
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

    /**
     * The position is captured when the dialog is built, so the confirm button deletes the row
     * that was long-pressed at that moment.
     */
    private void initDialog(String message, final int positon) {
        Dialog alertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    getFileTypeDelete(positon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        alertDialog.show();
    }

    //提交课程点击次数
    private void getLikeList(int position) {
        String url = "http://app.backend.example/exp/AddWktClickTimes.do?v=1.0.0";
        JSONObject object = new JSONObject();
        try {
            // If put fails, the request is still sent, with an empty body.
            object.put("wid", list.get(position).getTid());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The response is parsed but does not change the screen.
        HttpManager.getInstance().post(getApplicationContext(), url, object, new IJSONCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    String code = json.getString("c");
                    if (code.equals("1000")) {
                    } else {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
            }
        });
    }

}
