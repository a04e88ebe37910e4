/*
 * Lists course-viewing-time records fetched page by page from the QueryTrainTime service, with
 * filters for name and qualified status. Every query appends the returned "ttl" rows to
 * listBeanList, the same list the adapter was built on. A new search must therefore clear the list
 * and reset page before calling QueryTime, while scrolling to the end only advances page and
 * appends. The name comes from the EditText and the status from a popup of radio buttons. The
 * title bar's second action clears all records on the server after a timed confirmation, and
 * tapping a row opens ClassHourDetailActivity for that row's dtUri.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ClassHourAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.ClassHourListBean;
import com.quataren.exp.utils.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassHourActivity extends Activity implements View.OnClickListener {


    private TextView mTvSearch,mTvChose;
    private EditText mEtName;
    private ListView mListView;
    private ClassHourAdapter adapter;
    /**
     * URL-encoded text of the name box, refreshed on every edit; QueryTime adds it as dtName only
     * when non-empty, so it starts out unused while null.
     */
    private String dtName;
    /**
     * Status filter sent as qualified: 0 for all, 1 for "合格", 2 for "不合格", as set by the popup; it
     * starts at 0.
     */
    private int qualified;
    /**
     * Backing list shared with the adapter; it keeps every page loaded since the last reset.
     */
    private List<ClassHourListBean> listBeanList=new ArrayList<>();
    /**
     * page is the zero-based page index sent to the server and count the page size; scrolling
     * advances page, while searches and clears reset it to 0.
     */
    private int page = 0, count = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_class_hour);
        initTitle();
        initView();
        setOnScrollListnear();
        // First load runs with dtName still null and qualified 0, so it fetches page 0 unfiltered.
        QueryTime();
    }


    private void initTitle() {
        TitleBar mTitle = ((TitleBar) findViewById(R.id.class_hour_title));
        // The first listener finishes the screen; the second, given with the "清除" text, opens the
        // clear confirmation dialog.
        mTitle.setRightStr(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "观看课件时长", "清除", new OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
    }

    private void initView() {
        mTvSearch = ((TextView) findViewById(R.id.class_hour_search));
        mEtName = ((EditText) findViewById(R.id.class_hour_name));
        mListView = ((ListView) findViewById(R.id.class_hour_ListView));
        mTvChose=((TextView) findViewById(R.id.class_hour_chose));
        mTvChose.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);

        // The click position indexes listBeanList directly, which holds because the adapter wraps
        // that same list and no header views are added here.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ClassHourActivity.this,ClassHourDetailActivity.class);
                // With CLEAR_TOP, an existing detail screen in the task has the activities above
                // it removed rather than a second copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("dtUri",listBeanList.get(position).getDtUri());
                startActivity(intent);
            }
        });
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {



            }

            @Override
            public void afterTextChanged(Editable s) {
                // dtName tracks the box on every edit, but a query starts here only when the box
                // becomes empty, reloading the unfiltered first page; non-empty text waits for the
                // search button.
                try {
                    // UTF-8 URL encoding keeps characters such as "&" or spaces from breaking the
                    // query string, e.g. "a&b" becomes "a%26b".
                    dtName = URLEncoder.encode(s.toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(s.toString())){
                    page=0;
                    listBeanList.clear();
                    QueryTime();
                }
            }
        });

        // The adapter must wrap listBeanList itself, because QueryTime changes that list in place
        // and then only calls notifyDataSetChanged.
        adapter=new ClassHourAdapter(ClassHourActivity.this,listBeanList);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.class_hour_chose:
                showPopWindow(mTvChose);
                break;
            case R.id.class_hour_search:
                // Search stays disabled until QueryTime's callback re-enables it on success or
                // failure, so repeated taps cannot start overlapping page-0 loads that would
                // append the same rows twice.
                mTvSearch.setClickable(false);
                listBeanList.clear();
                page=0;
                QueryTime();
                break;
        }
    }


    private void QueryTime() {
        // With dtName null, qualified 1 and page 2 the query ends "&qualified=1&page=2&count=10",
        // with no dtName parameter.
        String url = "http://service.example/exp/QueryTrainTime.do?v=1.0.0"
                + "&deptOwnUri=e24931"
                + (TextUtils.isEmpty(dtName) ? "" : "&dtName=" + dtName)
                + "&qualified=" + qualified
                + "&page=" + page
                + "&count=" + count;
        Log.e("Tag", "QueryTime-->" + url);
        HttpManager.getInstance().get(this, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Re-enabled first in both callbacks, whatever the response code.
                mTvSearch.setClickable(true);
                Log.e("Tag", "QueryTime--json>" + json.toString());

                String c = json.optString("c");
                // Only code "1000" counts as success; the "ttl" rows are parsed with GsonUtils and
                // appended, so an empty page leaves the list as it was and other codes change
                // nothing.
                if (c.equals("1000")) {
                    String result = json.optString("ttl");
                    List<ClassHourListBean> listBeans = new ArrayList<>();
                    listBeans = GsonUtils.toList(result, ClassHourListBean.class);
                    listBeanList.addAll(listBeans);
                    adapter.notifyDataSetChanged();
                }

            }


            @Override
            public void onFailure(int errorCode, String desc) {
                mTvSearch.setClickable(true);
            }
        });
    }

    /**
     * On code "1000" the list is emptied and page 0 reloaded so the screen matches the cleared
     * server data; a failed request leaves the list untouched.
     */
    private void clearTime() {
        String url = "http://service.example/exp/ClearTrainTime.do?v=1.0.0"+"&deptOwnUri=e24931";
        Log.e("Tag", "清除数据->" + url);
        HttpManager.getInstance().get(this, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                String c = json.optString("c");
                if ("1000".equals(c)){
                    Log.e("Tag", "清除数据成功");
                    page=0;
                    listBeanList.clear();
                    QueryTime();
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {

            }
        });
    }
    private void setOnScrollListnear() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads the next page only once scrolling stops with the last row visible; page is
                // advanced before the call, so page 0 from onCreate is followed by 1, 2 and so on.
                if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    page++;
                    QueryTime();

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void showPopWindow(TextView imageView) {
        View views = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.popwindow_new, null);

        // Full-width popup shown below the chooser text, made focusable both by the constructor's
        // last argument and by setFocusable.
        final PopupWindow popupWindow = new PopupWindow(views,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(imageView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        RadioGroup rgShare = (RadioGroup) views.findViewById(R.id.popwindow_new_rg);
        final RadioButton rball=(RadioButton) views.findViewById(R.id.popwindow_new_all);
        final RadioButton rbay=(RadioButton) views.findViewById(R.id.popwindow_new_yes);
        final RadioButton rban=(RadioButton) views.findViewById(R.id.popwindow_new_no);

        // Every option first gets the whitebg drawable at 40 by 40 pixels on its right; the
        // current qualified value then swaps in the right drawable on one of them to mark the
        // active filter.
        Drawable drawable_news = getResources().getDrawable(R.drawable.whitebg);
        drawable_news.setBounds(0, 0, 5 * 8, 5 * 8);
        rball.setCompoundDrawables(null, null, drawable_news, null);
        rbay.setCompoundDrawables(null, null, drawable_news, null);
        rban.setCompoundDrawables(null, null, drawable_news, null);

        Drawable drawable = getResources().getDrawable(R.drawable.right);
        drawable.setBounds(0, 0, 5 * 8, 5 * 8);
        // Any value other than 0 or 1 marks the third option, which matches qualified 2.
        if (qualified==0){
            rball.setCompoundDrawables(null, null, drawable, null);
        }else if(qualified==1){
            rbay.setCompoundDrawables(null, null, drawable, null);
        }else {
            rban.setCompoundDrawables(null, null, drawable, null);
        }

        rgShare.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Choosing an option only stores the filter and updates the label before closing
                // the popup; no query runs, so the new status takes effect on the next search or
                // reload.
                switch (checkedId) {
                    case R.id.popwindow_new_all:
                        qualified=0;
                        mTvChose.setText("全部");
                        break;
                    case R.id.popwindow_new_yes:
                        mTvChose.setText("合格");
                        qualified=1;
                        break;
                    case R.id.popwindow_new_no:
                        mTvChose.setText("不合格");
                        qualified=2;
                        break;
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 清除观看时长确认dialog
     */
    @SuppressLint("NewApi")
    private void showClearDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_warning_traintime, null);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom content bring up the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView mTvcancle = ((TextView) view.findViewById(R.id.dialog_warning_cancle));

        final TextView mTvcommit = ((TextView) view.findViewById(R.id.dialog_warning_commit));

        mTvcancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //设置按钮倒计时
       new CountDownTimer(10000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                mTvcommit.setEnabled(false);

                mTvcommit.setText(""+(millisUntilFinished / 1000+1));

            }

            @Override
            public void onFinish() {
                // Only after the countdown ends is the button enabled, so its click listener can
                // run clearTime.
                mTvcommit.setEnabled(true);
                mTvcommit.setText("确认");

            }
        }.start();

        mTvcommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent; the list reloads only if the
                // server answers "1000".
                dialog.dismiss();
                clearTime();
            }
        });

    }



}
