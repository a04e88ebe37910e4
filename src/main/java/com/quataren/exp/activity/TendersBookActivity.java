/*
 * Shows one tender fetched from the server by id, and lets the user invite phone contacts to view
 * it. onCreate builds a custom action bar. It then calls initView to bind the widgets and put
 * placeholder data in the grids, and calls loadData when the intent carries a tenderId. loadData
 * unpacks the JSON reply and hands every value to dataSynchroniz, which writes them into the
 * views. The title-right button starts PhoneContactsActivity. Its result flows through
 * onActivityResult to callBackByInvite, which asks for a message, and then to doForwardDoc, which
 * posts the invitation and opens a group chat. The fields title, imageList, typeList, regionList
 * and linkmans are shared between loading, the adapters and the click handlers.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.StringUtil;
import com.quataren.common.utils.TextUtil;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.common.adapter.HorizontalScrollViewAdapter;
import com.quataren.exp.adapter.PreviewAdapter;
import com.quataren.exp.adapter.TendersReleaseTypeAdapter;
import com.quataren.common.config.Config;
import com.quataren.exp.data.Directory;
import com.quataren.exp.utils.DateUtil;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.LinkmanUtil;
import com.quataren.exp.utils.ListViewUtil;
import com.quataren.exp.widget.MyGridView;
import com.quataren.exp.widget.MyHorizontalScrollView;
import com.quataren.exp.widget.MyHorizontalScrollView.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看任务方案
 * 
 */
@SuppressLint("InflateParams")
public class TendersBookActivity extends Activity implements OnClickListener,OnItemClickListener{

    /**
     * Holds this activity; the success callback in doForwardDoc casts it back to Activity to open
     * the group chat.
     */
    private Context context;
    
    private ViewGroup actionBarLayout;// 自定义标题
    private ActionBar actionBar;// 自带标题
    private Button mTitleRight;
    private TextView mTitleCenter;
    /**
     * -1 means the intent had no id: then nothing is loaded and the invite button does nothing.
     */
    private int tenderId;//悬赏Id
    private String title;//悬赏标题
    /**
     * Optional extra, forwarded to BidBookActivity only when it is non-null.
     */
    private String time;
    private MyHorizontalScrollView horizontalScrollView;
    private HorizontalScrollViewAdapter mAdapter;
    //页面控件
    private EditText mTvTitle;//悬赏标题
    private EditText mTvDescribe;//描述
    private GridView mGvType;//项目类别
    private MyGridView mGvRegion;//地域区域
    private TextView mTvGrade;//资质等级
    private MyGridView mGvContent;//评标细分内容
    private TextView mTvUnitOrPeoper;//当前单位名称/竞标人数
    private TextView mTvBidTime;//竞标时间
    private TextView mTvMoney;//待支付款
    private TextView mTvBidding;//我要竞标
    private LinearLayout llObject;
    
    //预览指定对象
    private ListView mLvObject;
    
	private String[] types;// 类别
	private String[] regions;// 地域
	private String[] stringContents;//评标细分内容
	/**
	 * Index lists shared with the grid adapters: initView seeds them, and dataSynchroniz refills
	 * the same instances before binding new adapters.
	 */
	private List<Integer> typeList = new ArrayList<Integer>();
	private List<Integer> regionList = new ArrayList<Integer>();
	/**
	 * Passed only to the first content-grid adapter; a successful load binds a new adapter over
	 * the loaded list instead of this one.
	 */
	private List<Integer> radioList = new ArrayList<Integer>();
	/**
	 * Contacts whose phone matches the tender's list; it is cleared and refilled in dataSynchroniz
	 * and backs ReleaseListAdapter.
	 */
	private List<Directory> linkmans = new ArrayList<Directory>();
	/**
	 * Image entries are appended here by loadData; the same list feeds the scroll view and is
	 * passed to PhotoViewerActivity on tap.
	 */
	List<String> imageList =new ArrayList<String>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenders_book);
        context = this;
        //自定义ActionBar
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.tenders_ationbar,null);
        actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        // The area with this id closes the screen, acting as back.
        actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBarLayout.findViewById(R.id.bt_tenders_title_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a tender id there is nothing to invite to, so the tap is ignored.
                if(tenderId!=-1){
                    forwardDoc();
                }
            }
        });
        // initView must run after actionBarLayout is inflated, because it looks up the title views
        // there. It must also run before loadData, because dataSynchroniz writes into the views it
        // binds.
        initView();//初始化
        // Default -1 marks a missing extra; for example, extra 42 loads the tender with ti=42.
        tenderId = getIntent().getIntExtra("tenderId", -1);
        if(tenderId!=-1){
            loadData();
        }
        //我要竞标
        time = getIntent().getStringExtra("time");
    }
    
    //邀请参与
    private void forwardDoc(){
        // FORWARD_DOC ties this request to the matching case in onActivityResult.
        Intent intent = new Intent(this, PhoneContactsActivity.class);
        startActivityForResult(intent, FORWARD_DOC);
    }
    
    //邀请参与
    private void doForwardDoc(ArrayList<String> selection ,String content){
        // A null selection throws inside this try and is only logged, so nothing is posted.
        try{
            JSONArray arr = new JSONArray();
            // Phones go into the JSON array in selection order; duplicates are kept.
            for (int i = 0; i < selection.size(); i++) {
                String phone = selection.get(i);
                arr.put(phone);
            }
            String url = Config.getInviteReviewUrl();
            JSONObject params = new JSONObject();
            // Request body: t is fixed at 1, ri is the tender id sent as a string, rl is the phone
            // array and d is the typed message.
            params.put("t", 1);
            params.put("ri", String.valueOf(tenderId));
            params.put("rl", arr);//选择的对象
            params.put("d", content);//留言
            HttpManager.getInstance().post(this, url, params, new IJSONCallback(){
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                    //跳转到群聊的界面
                    IntentUtils.goGroupChatActivity((Activity) context, json.getString("gi"));
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(int code, String description) {
                }
                
            }, true);
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Request code for the contact picker; it must match the case below.
     */
    private final static int FORWARD_DOC = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored entirely, so no dialog appears.
        if(resultCode==Activity.RESULT_OK){
            switch(requestCode){
            case FORWARD_DOC:
                //选择联系人后填写邀请留言
                try {
                    // Any exception while building the dialog is logged and the screen stays as it
                    // was.
                    callBackByInvite(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
	private void initView(){
		mTitleRight = (Button) actionBarLayout.findViewById(R.id.bt_tenders_title_right);
		mTitleRight.setText("邀请查看");
		mTitleCenter = (TextView) actionBarLayout.findViewById(R.id.tv_tenders_title);
        mTitleCenter.setText("任务方案");
        
        horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
        horizontalScrollView.setOnItemClickListener(this);
		
		// The arrays are indexed by the integers in typeList, regionList and the content list; for
		// example, type index 2 selects types[2].
		stringContents = getResources().getStringArray(R.array.tenderContent);
		types = getResources().getStringArray(R.array.prefectureTypes);
		regions = getResources().getStringArray(R.array.region);
        //悬赏标题
        mTvTitle = (EditText) findViewById(R.id.tv_tender_book_tasktitle);
        TextUtil.setEdittextInputType(mTvTitle, R.id.tv_tender_book_tasktitle, 2);
        //描述
        mTvDescribe = (EditText) findViewById(R.id.tv_tender_book_task_describe);
        TextUtil.setEdittextInputType(mTvDescribe, R.id.tv_tender_book_task_describe, 4);
        //项目类别
        mGvType = (GridView) findViewById(R.id.gv_tender_book_type);
        //地域区域
        mGvRegion = (MyGridView) findViewById(R.id.gv_tender_book_region);
        //资质等级
        mTvGrade = (TextView) findViewById(R.id.tv_tender_book_grade);
        //评标细分内容
        mGvContent = (MyGridView) findViewById(R.id.mygv_tender_book);
        //当前单位名称/竞标人数
        mTvUnitOrPeoper = (TextView) findViewById(R.id.tv_tender_book_unitorpeople);
        //竞标时间
        mTvBidTime = (TextView) findViewById(R.id.tv_tender_book_invite_enddate);
        //待支付款
        mTvMoney = (TextView) findViewById(R.id.tv_tender_book_prepay);
        //我要竞标
        mTvBidding = (TextView) findViewById(R.id.tv_bid_book_bottom);
        mTvBidding.setOnClickListener(this);
        //指定对象
        llObject = (LinearLayout) findViewById(R.id.ll_tender_book_object1);
        mLvObject = (ListView) findViewById(R.id.lv_tenders_preview);
        
        // Index 0 is a placeholder so each grid has one entry before the server data arrives.
        typeList.add(0);
		regionList.add(0);

		// A transparent selector hides the default tap highlight on the grid cells.
		mGvType.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TendersReleaseTypeAdapter typeAdapter = new TendersReleaseTypeAdapter(this, typeList, types);
		mGvType.setAdapter(typeAdapter);

		mGvRegion.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TendersReleaseTypeAdapter regionAdapter = new TendersReleaseTypeAdapter(this, regionList,regions);
		mGvRegion.setAdapter(regionAdapter);

		PreviewAdapter adapter = new PreviewAdapter(this,radioList,stringContents);
		mGvContent.setAdapter(adapter);
	}
	private void loadData(){
	    String url ="http://server.example/exp/TenderDetail.do?v=1.0.0";
	    // The tender id is appended as the ti query parameter.
	    url+="&ti="+tenderId;
	    try {
            HttpManager.getInstance().get(context, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // Absent fields fall back to optString's empty string and optInt's 0. A
                        // grade of 0 therefore shows the first grade label.
                        String ti =json.optString("tt");
                        String d = json.optString("td");
                        int g = json.optInt("g");
                        String tn = json.optString("tn");
                        int i = json.optInt("i");
                        // bt must be a decimal long string, because dataSynchroniz passes it
                        // through Long.valueOf.
                        String bt = json.optString("bt");
                        List<String> phoneNums = new ArrayList<String>();
                        // optJSONArray returns null when "tl" is absent, and the phone list then
                        // stays empty.
                        JSONArray arrayPhoneNums = json.optJSONArray("tl");
                        // The null check in the loop condition makes a missing array yield zero
                        // iterations.
                        for(int index=0;arrayPhoneNums!=null&&index<arrayPhoneNums.length();index++){
                            String string =arrayPhoneNums.getString(index);
                            phoneNums.add(string);
                        }
                        // The t, al and bl arrays hold indexes into types, regions and
                        // stringContents; Util.toListForJson converts them to Integer lists.
                        JSONArray arraytypes = json.optJSONArray("t");
                        List<Integer> integertypes =Util.toListForJson(arraytypes);
                        JSONArray arrayerregions=json.optJSONArray("al");
                        List<Integer> integerregions =Util.toListForJson(arrayerregions);
                        JSONArray arraycontent =json.optJSONArray("bl");
                        List<Integer> integercontent =Util.toListForJson(arraycontent);
                        json.optJSONArray("t");
                        json.optJSONArray("al");
                        json.optJSONArray("bl");
                        JSONArray arrayimage= json.optJSONArray("il");
                        // Images go into the field rather than a local list, so the tap handler
                        // can send the same list to the photo viewer.
                        for(int index=0;arrayimage!=null&&index<arrayimage.length();index++){
                            String string =arrayimage.getString(index);
                            imageList.add(string);
                        }
                        // Every view update happens in dataSynchroniz, inside the success
                        // callback.
                        dataSynchroniz(ti,d,g, tn, i, bt,
                                phoneNums,integertypes,integerregions,integercontent,imageList
                                );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int code, String description) {
                }
            }, true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
	}
	   private void callBackByInvite(final Intent data){
	        // The current title and description are read from the views to be echoed in the
	        // confirmation dialog.
	        final String title =mTvTitle.getText().toString().trim();
	        final String desc =mTvDescribe.getText().toString().trim();
	           View view = View.inflate(context, R.layout.layout_tender_book_dialog, null);
	           TextView texttitle = (TextView) view.findViewById(R.id.tv_general_dialog_title);
	           texttitle.setText(StringUtil.ToDBC(title));
	           TextView textdesc = (TextView) view.findViewById(R.id.tv_general_dialog_desc);
	           textdesc.setText(StringUtil.ToDBC(desc));
	           final EditText content = (EditText) view.findViewById(R.id.et_tender_book_dialog);
	           textdesc.setText(StringUtil.ToDBC(desc));
	           TextView textView = (TextView) view.findViewById(R.id.tv_release_policy_confirm);
	           TextView cancel = (TextView) view.findViewById(R.id.tv_release_policy_cancel);
	           // A title-less dialog with a custom layout. Cancel only dismisses it, while confirm
	           // sends the invitation and then dismisses.
	           final AlertDialog builder = new AlertDialog.Builder(context).create();
	           builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
	           builder.setView(view);
	           cancel.setOnClickListener(new OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                builder.dismiss();
	            }
	        });
	           textView.setOnClickListener(new OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                //获取内容   邀请查看
	                String sContent= content.getText().toString().trim();
	                // "selectLinkman" carries the phone numbers chosen in PhoneContactsActivity;
	                // the message may be empty after trimming.
	                doForwardDoc( data.getStringArrayListExtra("selectLinkman"),sContent);
	                builder.dismiss();
	                
	            }
	        });
	        builder.show();
	   }
	   /**
	    * Writes the loaded tender into the views. Each list argument only replaces the defaults
	    * from initView when it is non-empty.
	    */
	   private void dataSynchroniz(
	           String ti,String d,
	           int g,String tn,
	           int i,String bt,
	           List<String> phoneNums ,List<Integer> integertypes,
	           List<Integer> integerregions,List<Integer> integercontent,
	           List<String> imagelist
	           ){
            mTvTitle.setText(ti);//标题
            // Kept for the bid screen, which receives it in onClick.
            title = ti;
            mTvDescribe.setText(d);//描述
            mTvUnitOrPeoper.setText(tn);//当前竞标单位
            mTvMoney.setText(String.valueOf(i));//待支付款
            mTvBidTime.setText(DateUtil.formatEnDate( Long.valueOf(bt)));//竞标时间
            // Grade codes 0 to 3 map to four fixed labels; any other code leaves the layout's
            // default text.
            switch (g) {
            case 0:
                mTvGrade.setText("不限");
                break;
            case 1:
                mTvGrade.setText("5年以下");
                break;
            case 2:
                mTvGrade.setText("5~10年");
                break;
            case 3:
                mTvGrade.setText("10年以上");
                break;
            default:
                break;
            }
            //预览我的人脉中是否有对象
            if(phoneNums!=null&&phoneNums.size()!=0){
                llObject.setVisibility(View.GONE);
                mLvObject.setVisibility(View.VISIBLE);
                linkmans.clear();
                List<Directory>stringList =LinkmanUtil.getLinkmans(this.getApplicationContext());
                // Each phone scans the whole contact list, and every contact with an equal phone
                // is added. For example, phones [A, B] with A stored twice and B absent give two
                // rows for A and none for B.
                for(int index=0;index<phoneNums.size();index++){
                    Iterator<Directory>sIterator=stringList.iterator(); 
                    while(sIterator.hasNext()){  
                        Directory  directory = sIterator.next();
                        if(phoneNums.get(index).equals(directory.getPhone())){
                            linkmans.add(directory);
                        }
                     }  
                    // The adapter is rebuilt once, after the last phone has been matched.
                    if(index==phoneNums.size()-1){
                        resetAdapter();
                    }
                }
            }
            // The list is refilled in place, and a new adapter is bound so the grid redraws with
            // the loaded indexes.
            if(integertypes != null && integertypes.size() >0){// 如果类别有值
                typeList.clear();
                typeList.addAll(integertypes);
                mGvType.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TendersReleaseTypeAdapter typeAdapter = new TendersReleaseTypeAdapter(this, typeList, types);
                mGvType.setAdapter(typeAdapter);
            }
            if(integerregions != null && integerregions.size() >0){// 如果地域有值
                regionList.clear();
                regionList.addAll(integerregions);
                mGvRegion.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TendersReleaseTypeAdapter regionAdapter = new TendersReleaseTypeAdapter(this, regionList,regions);
                mGvRegion.setAdapter(regionAdapter);
            }
            // This adapter takes the loaded list directly, so radioList is not updated.
            if(integercontent != null && integercontent.size() >0){// 如果评标细分有值
                PreviewAdapter adapter = new PreviewAdapter(this,integercontent,stringContents);
                mGvContent.setAdapter(adapter);
            }
            // imagelist is never null here, because loadData always passes the imageList field.
            if(imagelist.size() !=0){
                mAdapter =new HorizontalScrollViewAdapter(this, imagelist);
                horizontalScrollView.initDatas(mAdapter,imagelist.size());
            }
	   }
	   /**
	    * Binds a fresh adapter over linkmans, then recomputes the list's height through
	    * ListViewUtil.
	    */
	   private void resetAdapter() {
			BaseAdapter adapter = new ReleaseListAdapter(this, linkmans);
			mLvObject.setAdapter(adapter);
			ListViewUtil.setListViewHeight(mLvObject);
	   }
	   
	   /**
	    * 邀请查看对象清单
	    * 
	    */
	   class ReleaseListAdapter extends BaseAdapter {
	       private Context context;
	       private List<Directory> list;
	       public ReleaseListAdapter(Context context, List<Directory> list) {
	           this.context = context;
	           this.list = list;
	       }
	       public int getCount() {
	           // The count tracks the linkmans instance passed in, so it reflects that list's size
	           // at each redraw.
	           return list.size();
	       }
	       public Object getItem(int position) {
	           return null;
	       }
	       public long getItemId(int position) {
	           return 0;
	       }
	       /**
	        * Reuses row views through a ViewHolder stored in the tag. Rows are numbered from 1, so
	        * position 0 shows "1、".
	        */
	       public View getView(final int position, View convertView, ViewGroup parent) {
	           ViewHolder vh = null;
	           if (convertView == null) {
	               vh = new ViewHolder();
	               convertView = View.inflate(context, R.layout.tenders_list_namerecord, null);
	               vh.mEtNum = (TextView) convertView.findViewById(R.id.tv_release_list_num);
	               vh.mEtPeople = (TextView) convertView.findViewById(R.id.tv_release_list_name);
	               vh.mEtObject = (TextView) convertView.findViewById(R.id.tv_release_list_object);
	               convertView.setTag(vh);
	           } else {
	               vh = (ViewHolder) convertView.getTag();
	           }
	           if (list != null && list.size() != 0) {
	               if (vh.mCbState != null) {
	                   vh.mCbState.setTag(Integer.valueOf(position));
	               }
	               Directory directory = list.get(position);
	               vh.mEtNum.setText((position + 1) + "、");
	               vh.mEtPeople.setText(directory.getLinkman());
	               vh.mEtObject.setText(directory.getOffice());
	           }
	           return convertView;
	       }
	       public class ViewHolder {
	           CheckBox mCbState;
	           TextView mEtNum, mEtPeople, mEtObject;
	       }
	   }

	/**
	 * 重写点击监听
	 */
	@Override
	public void onClick(View v) {
		// Only the bid button is registered with this listener. It opens the bid screen with the
		// id, the title (null until the data has loaded) and time when present.
		Intent intent = new Intent(this,BidBookActivity.class);
		intent.putExtra("tenderId", tenderId);
		intent.putExtra("title", title);
		if(time!=null){
			intent.putExtra("time", time);
		}
		startActivity(intent);
	}

    @Override
    public void onClick(View view, int pos) {
        // Opens the viewer at the tapped position; the cast to Serializable relies on imageList
        // being an ArrayList.
        Intent intent = new Intent(context,PhotoViewerActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra("photos", (Serializable) imageList);
        startActivity(intent);
    }

}
