/*
 * Shows a paged list of live sessions for one owner, fetched five rows at a time and appended to
 * myLiveBean, which the list adapter displays. The "DATA" argument picks the mode. "2" takes the
 * owner from the "do" argument and adds extra query flags, while anything else uses the fixed
 * owner "e24931". Modes "1" and "2" also add a title-bar action that finishes the host activity.
 * onCreateView builds the views once, each onResume after that rebuilds the setup and reloads from
 * page 0, and scrolling to the last row fetches the next page.
 */
package com.quataren.exp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.VideoLiveAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.callback.MyAdapterCallBack;
import com.quataren.exp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLiveFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mList;
    private VideoLiveAdapter mAdapter;
    private View view;
    /**
     * Owner whose sessions are listed; it is compared with the current user's uri to decide
     * whether the "新建" action and the owner-only navigation apply.
     */
    private String ownerUri="e24931";
    /**
     * Holds every fetched page in order; it is cleared only in onResume, just before page 0 is
     * requested again.
     */
    private List<VideoLiveBean> myLiveBean=new ArrayList<> ();
    /**
     * Zero-based page index sent as p; it goes up by one each time the list settles on its last
     * row and resets to 0 in onResume.
     */
    private int page=0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate (R.layout.activity_videofragment,null);
        // The owner is resolved before initView, because both the title-bar choices and the
        // adapter read ownerUri.
        if("2".equals (getArguments ().getString ("DATA"))) {
            ownerUri=getArguments ().getString ("do");
        }else{
            ownerUri="e24931";
        }
        initView (view);
        return view;
    }



    /**
     * Sets up the title bar for the current owner and mode, then binds the list, a new adapter and
     * the scroll listener. Because onResume calls it again, each call replaces the listeners and
     * the adapter on the same views.
     */
    private void initView(View view) {
        TitleBar mTitle=(TitleBar) view.findViewById (R.id.videofragment_list_title);
        mTitle.setImgLeft (View.GONE);
        Log.e ("Tag","doo"+ownerUri+"...."+ AppContext.getCurrentUser().getUri ());
        // The left action sends the owner to ClassHourActivity and anyone else to
        // ClassHourDetailActivity, with the current user's uri as dtUri. The "新建" label and its
        // handler are passed only when the current user is the owner; other users get an empty
        // label and a null handler.
        mTitle.setLeftStr (new View.OnClickListener () {
                               @Override
                               public void onClick(View v) {
                                   if (TextUtils.equals (ownerUri,AppContext.getCurrentUser().getUri ())) {
                                       Intent intent=new Intent (getActivity (),ClassHourActivity.class);
                                       intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                       startActivity (intent);
                                   }else{
                                       Intent intent=new Intent (getActivity (),ClassHourDetailActivity.class);
                                       intent.putExtra ("dtUri",AppContext.getCurrentUser().getUri ());
                                       intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                       startActivity (intent);
                                   }
                               }
                           }, "观看直播", TextUtils.equals (ownerUri,AppContext.getCurrentUser().getUri ())?"新建":"",
                TextUtils.equals (ownerUri,AppContext.getCurrentUser().getUri ())?new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent (getActivity (),NewLiveActivity.class);
                        intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle=new Bundle ();
                        bundle.putString ("Tag","0");
                        intent.putExtras (bundle);
                        startActivity (intent);
                    }
                }:null);
        // Mode "1" shows the left image and an action that closes the host activity, and still
        // offers the owner-only "新建" action. Mode "2" does the same but passes no label or handler
        // for it.
        if("1".equals (getArguments ().getString ("DATA"))) {
            mTitle.setImgLeft (View.VISIBLE);
            mTitle.setRightStr (new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    getActivity ().finish ();
                }
            }, "观看直播", TextUtils.equals (ownerUri,AppContext.getCurrentUser().getUri ())?"新建":"",
                    TextUtils.equals (ownerUri,AppContext.getCurrentUser().getUri ())?new View.OnClickListener () {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent (getActivity (),NewLiveActivity.class);
                            intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle=new Bundle ();
                            bundle.putString ("Tag","0");
                            intent.putExtras (bundle);
                            startActivity (intent);
                        }
                    }:null);
        }else if("2".equals (getArguments ().getString ("DATA"))) {
            mTitle.setImgLeft (View.VISIBLE);
            mTitle.setRightStr (new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    getActivity ().finish ();
                }
            }, "观看直播", null,
                    null);

        }
             mList = (ListView) view.findViewById (R.id.videofragment_list);
        mList.setOnItemClickListener  (this);
        mList.setDividerHeight (0);
        // The adapter receives the owner and the bean list. Its callback asks for confirmation
        // before deleteData acts on the position the adapter reports.
        mAdapter =new VideoLiveAdapter (getActivity (),ownerUri,myLiveBean,new MyAdapterCallBack () {
            @Override
            public void clickAndPosition(int position) {
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder (getActivity ());
                alertDialog.setTitle ("提示");
                alertDialog.setMessage ("确定删除？");
                alertDialog.setPositiveButton ("确定", new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss ();
                        deleteData(position);
                    }
                });
                alertDialog.setNegativeButton ("取消", new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss ();
                    }
                });
                alertDialog.show ();
            }
        });
        mList.setAdapter (mAdapter);
        mAdapter.notifyDataSetChanged ();
  setOnScrollListnear ();
    }
    /**
     * Sends the ldid of the row at position as a one-element JSON array. For example, ldid 42
     * first builds "[42,", then the trailing comma is replaced with "]", which gives
     * {"ldids":[42]}. On success the list is reloaded by running onResume again; failures are
     * ignored.
     */
    private void deleteData(int position) {
        String url= "http://api.example/exp/DeleteLiveInfo.do?v=1.0.0";
        try {
            StringBuffer sb=new StringBuffer ();
            sb.append ("[");
                sb.append (myLiveBean.get (position).ldid).append (",");

            sb.replace (sb.toString ().length ()-1,sb.toString ().length (),"]");
            JSONObject params=new JSONObject ();
            params.put ("ldids",new JSONArray (sb.toString ()));
            HttpManager.getInstance ().post (getActivity (),url,params,new IJSONCallback () {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.e ("Tag","robin DEL_LIVE_INFO======"+json.toString ());
                   VideoLiveFragment.this.onResume ();
                }

                @Override
                public void onFailure(int errorCode,String desc) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    /**
     * Does nothing until onCreateView has created the adapter. After that it resets the owner,
     * redoes the view setup, drops the rows already loaded and requests page 0 again.
     */
    @Override
    public void onResume() {
        super.onResume ();
        if(mAdapter!=null) {
            if ("2".equals (getArguments ().getString ("DATA"))) {
                ownerUri = getArguments ().getString ("do");
            } else {
                ownerUri = "e24931";
            }
            initView(view);
            page = 0;
            myLiveBean.clear ();
            initData ();
        }

    }
    public void refresh() {

    }

    /**
     * Requests the current page with c=5 rows and ldid=0. Mode "2" queries ownerUri and adds ip=1
     * and ife=1, while the other modes always query the fixed owner, whatever ownerUri holds. Only
     * a reply whose c is "1000" is used: its ll array is parsed into beans, appended to
     * myLiveBean, and the adapter is notified. Other codes and failures leave the list unchanged.
     */
    private void initData() {
        String url;
        if ("2".equals (getArguments ().getString ("DATA"))) {
            url = "http://api.example/exp/GetLiveDetailNoList.do?v=1.0.0"+"&dou="+ownerUri+"&ldid="+0+"&p="+page+"&c="+5+"&ip=1&ife=1";
            Log.e ("Tag","url------->"+url);
        } else {
            url = "http://api.example/exp/GetLiveDetailNoList.do?v=1.0.0"+"&dou="+"e24931"+"&ldid="+0+"&p="+page+"&c="+5;
            Log.e ("Tag","url------->"+url);
        }

        HttpManager.getInstance ().getWithNoToast (getActivity (),url,new IJSONCallback () {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e ("Tag","GET_LIVE_LIST_INFO json======="+json.toString ());
                try {
                    String data=json.getString ("c");
                    if(TextUtils.equals ("1000",data)) {
                        String list=json.getString ("ll");
                        List<VideoLiveBean> listbean=new ArrayList<>();
                        listbean.clear ();
                        listbean= GsonUtils.toList(list.toString() , VideoLiveBean.class);
                        myLiveBean.addAll (listbean);
                        Log.e ("Tag","GET_LIVE_LIST_INFO myLiveBean======="+myLiveBean.toString ());
                        mAdapter.notifyDataSetChanged ();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace ();
                }
            }

            @Override
            public void onFailure(int errorCode,String desc) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
        // The bean comes from the adapter's item at the clicked position, and the detail screen is
        // opened with "0" as its third argument.
        VideoLiveBean liveBean=(VideoLiveBean)parent.getItemAtPosition (position); //这里是一个对象。
        if (liveBean != null) {
            LiveDetialActivity.toLiveDetial(getActivity (),liveBean,"0");
        }


    }

    /**
     * Loads the next page when scrolling stops with the last row visible. For example, with 5 rows
     * loaded, a last visible position of 4 equals getCount() - 1, so page becomes 1 and initData
     * appends that page.
     */
    private void setOnScrollListnear() {
        mList.setOnScrollListener (new AbsListView.OnScrollListener () {
            @Override
            public void onScrollStateChanged(AbsListView absListView,int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    //判断是否滑动到底部
                    if (absListView.getLastVisiblePosition () == absListView.getCount () - 1) {
                        page = page + 1;
                        initData ();

                    }
                }
            }

            @Override        //OnScroll显示第一个可见的条数，可见的条数，共多少条，
            public void onScroll(AbsListView absListView,int firstVisibleItem,int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }
}
