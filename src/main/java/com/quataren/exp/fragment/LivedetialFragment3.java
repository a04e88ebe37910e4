/*
 * Shows the questions asked in a live session as a list and lets the user post a new one. The
 * session bean comes from the "liveBean" argument or later from setDetialBean. Loading runs only
 * once both an activity and a bean exist, so whichever of onActivityCreated or setDetialBean
 * happens last starts the fetch. A successful post asks the host activity to clear its input and
 * then reloads the list.
 */
package com.quataren.exp.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.activity.LiveDetialActivity;
import com.quataren.exp.adapter.LiveQuestionAdapter;
import com.quataren.exp.bean.LiveQuestionBean;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LivedetialFragment3 extends Fragment {
    private ListView mListQuetion;
    private LiveQuestionAdapter questionAdapter;
    private VideoLiveBean liveBean;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // If there are no arguments, liveBean stays null until setDetialBean supplies one.
       Bundle bundle =getArguments();
        if(bundle!=null) {

            liveBean = (VideoLiveBean) bundle.getSerializable("liveBean");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view=inflater.inflate(R.layout.fragment_livedetial3,container,false);
        mListQuetion = (ListView) view.findViewById(R.id.zhibo_list);

        // The adapter is created here but is not attached to the ListView until the first
        // successful question response.
        questionAdapter = new LiveQuestionAdapter(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This does nothing if no bean has arrived yet; setDetialBean then starts the load later.
        initData();
    }

    /**
     * Replaces the session and reloads at once when attached; if called before onActivityCreated,
     * the guard in initData defers the fetch.
     */
    public void setDetialBean(VideoLiveBean detialBean) {

        liveBean=detialBean;
        initData();
    }
    private void initData() {
        // Both checks are needed because initQuestion reads liveBean.ldid and passes the activity
        // to the HTTP call.
        if (getActivity() == null||liveBean==null) {
            return;
        }
        initQuestion();

    }
    private void initQuestion() {
        // The session id is sent as the ldid query parameter; callers guarantee liveBean is
        // non-null before reaching this.
        String url = "http://api.example/exp/GetLiveQuestion.do?v=1.0.0" + "&ldid=" + liveBean.ldid;
        HttpManager.getInstance().getWithNoToast(getActivity(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag", "GET_LIVE_QUESTION json=======" + json.toString());
                try {
                    String data = json.getString("c");
                    // Only the code "1000" in field "c" replaces the list; any other code, like
                    // any failure, leaves the current rows shown.
                    if (TextUtils.equals("1000", data)) {
                        String list = json.getString("ql");
                        List<LiveQuestionBean> liveBeen = GsonUtils.toList(list.toString(), LiveQuestionBean.class);
                        questionAdapter.setData(liveBeen);
                        // The adapter is set again on every successful load, so the first response
                        // also attaches it to the list.
                        mListQuetion.setAdapter(questionAdapter);
                        questionAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {

            }
        });
    }

    /**
     * 添加提问
     *
     * @param qd 添加内容
     */
    public void addLiveQuestion(String qd) {
        if(liveBean==null){
            ToastUtils.makeText(getActivity(),"无相关课程");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            // The request body carries the session id, the bean's su as lsu, and the question
            // text.
            params.put("ldid", this.liveBean.ldid);
            params.put("lsu", this.liveBean.su);
            params.put("qd", qd);
            HttpManager.getInstance().post(getActivity(), "http://api.example/exp/AddLiveQuestion.do?v=1.0.0", params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.e("tag","robin addlist  json"+json.toString());
                    String code = json.optString("c");
                    // The fragment must still be attached, and its host must be a
                    // LiveDetialActivity for this cast to succeed.
                    if (TextUtils.equals("1000", code) && getActivity() != null) {
                        ((LiveDetialActivity) getActivity()).resetFragment3EditText();
                        // Refetches the whole list so the new question appears.
                        initQuestion();
                    }
                }

                @Override
                public void onFailure(int errorCode, String desc) {
                    Log.e("tag","robin addlist  json"+errorCode+"   "+desc);
                    // Only error code 1052 shows the server's description in a dialog; other
                    // failures are just logged.
                    if(errorCode==1052 && getActivity()!=null){
                        AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
                        dialog.setTitle("提示");
                        dialog.setMessage(desc);
                        dialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                });
                        dialog.show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
