/*
 * Shows totals of visits, follows, likes, trade amount and consultations, filtered by one of four
 * tabs. Each tab sets stag, which every request sends as st, and then re-sends all four requests.
 * Each response writes its value straight into its text views. The like row opens a detail screen
 * with a static head path and name, which callers must set through getHeadPath beforehand.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class StudioStatisticFragment extends Fragment implements View.OnClickListener {
	private LinearLayout lygroup;
    private TextView tv_consultation;
	private TextView tvAllOf;
	private TextView tvMyCompany;
	private TextView tvPublic;
	private TextView tvPlatform;
	private TextView mTotalVisitNumberTv;
	private TextView mTotalFocusNumberTv;
	private TextView mTotalCollectionNumberTv;
	private TextView mTotalLikeClickNumberTv;
	private RelativeLayout mClick;
	/**
	 * Static, so these values are shared by every instance and survive fragment recreation; they
	 * stay null until getHeadPath runs.
	 */
	private static String headPath;
	private static String  ExpName;
	//st=1(平台发布),st=2(公共发布),st=3(企业发布)
    private int stag;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView already sends one round of requests through onClick(tvAllOf); initData sends a
		// second round, and the onResume that follows sends a third.
		initView();
		initData();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root view's layout parameters from the XML are
		// not applied.
		return View.inflate(getActivity(), R.layout.fragment_studio_statistic, null);
	}

	private void initView(){
		lygroup = (LinearLayout) getView().findViewById(R.id.studio_statistic_group);
		tvAllOf = (TextView) getView().findViewById(R.id.studio_statistic_allof);
		tvMyCompany = (TextView) getView().findViewById(R.id.studio_statistic_mycompany);
		tvPublic = (TextView) getView().findViewById(R.id.studio_statistic_public);
		tvPlatform = (TextView) getView().findViewById(R.id.studio_statistic_platform);
        tv_consultation = (TextView) getView().findViewById(R.id.studio_fragment_total_consultation_number_tv);
		// Selects the all tab and sets stag to 0 before the totals are fetched; this runs before
		// the remaining views below are looked up.
		onClick(tvAllOf);
		mTotalVisitNumberTv = (TextView) getView().findViewById(R.id.studio_fragment_total_visit_number_tv);
		mTotalFocusNumberTv = (TextView) getView().findViewById(R.id.studio_fragment_total_focus_number_tv);
		mTotalCollectionNumberTv = (TextView) getView().findViewById(R.id.studio_fragment_total_collection_number_tv);
		mTotalLikeClickNumberTv = (TextView) getView().findViewById(R.id.studio_fragment_click_like_number_tv);
		mClick = (RelativeLayout) getView().findViewById(R.id.studio_fragment_total_click_top_rl);
		setListener();
	}
	
	private void setListener(){
		tvAllOf.setOnClickListener(this);
		tvMyCompany.setOnClickListener(this);
		tvPublic.setOnClickListener(this);
		tvPlatform.setOnClickListener(this);
		mClick.setOnClickListener(this);
	}
	
	private void initData(){
		// The four requests are independent and may complete in any order, and each one updates
		// only its own views.
		requestThirdStatisticData();
		requestLikeClickData();
		requestCollectionData();
		requestConsulation();
	}

	//请求总浏览次数与总关注数
	private void requestThirdStatisticData(){
		// String.format with %1$s turns stag into the st value; for example, stag 3 gives &st=3.
		HttpManager.getInstance().get(getActivity(), "http://api.example/exp/ThirdStatistic.do?at=4&v=1.0.0" + String.format("&st=%1$s", stag), new IJSONCallback() {

			@Override
			public void onSuccess(JSONObject data) {
				initThirdStatisticView(data);
			}

			@Override
			public void onFailure(int errorCode, String desc) {

			}
		},true);	
	}
	
	//请求点赞次数
	private void requestLikeClickData(){
		HttpManager.getInstance().get(getActivity(), "http://api.example/exp/ExpRaiseCount.do?v=1.0.0" + String.format("&st=%1$s", stag), new IJSONCallback() {

			@Override
			public void onSuccess(JSONObject data) {
				initLikeClickNumberView(data);
			}

			@Override
			public void onFailure(int errorCode, String desc) {

			}
		},true);
	}
	
	//请求总交易额
	private void requestCollectionData(){
		HttpManager.getInstance().get(getActivity(), "http://api.example/exp/TradeTotalAmount.do?v=1.0.0" + String.format("&st=%1$s", stag), new IJSONCallback() {

			@Override
			public void onSuccess(JSONObject data) {
				initColletionView(data);
			}

			@Override
			public void onFailure(int errorCode, String desc) {
				
			}
		},true);		
	}
	private void  requestConsulation(){
		// Unlike the other three, this call uses the get overload without the trailing true
		// argument.
		HttpManager.getInstance().get(getActivity(), "http://api.example/exp/GetExpConsultNum.do?v=1.0.0" + String.format("&st=%1$s",stag),new IJSONCallback(){

			@Override
			public void onSuccess(JSONObject data) {
				initConsultationView(data);
			}

			@Override
			public void onFailure(int errorCode, String desc) {
				
			}
		});
	}
    
	private void initColletionView(JSONObject json){
		// optString returns an empty string when the key is missing, so the view is blanked
		// instead of an exception being thrown.
		String colletion = json.optString("ta");
		mTotalCollectionNumberTv.setText(colletion+"");
	}

	private void initConsultationView(JSONObject json){
		String consulation = json.optString("cn");
		tv_consultation.setText(consulation+"");
	}

    
	private void initLikeClickNumberView(JSONObject json){
		String likeClickNumber = json.optString("rc");
		mTotalLikeClickNumberTv.setText(likeClickNumber);
	}
	
	private void initThirdStatisticView(JSONObject json){
		
		// One response carries both counts: usrCt goes to the follow view and webCt to the visit
		// view.
		String focusNumber = json.optString("usrCt");
		String visitNumber = json.optString("webCt");
		mTotalFocusNumberTv.setText(focusNumber+"");
		mTotalVisitNumberTv.setText(visitNumber+"");
	}
	
	@Override
	public void onResume() {
		// Refetches with the current stag, so the last chosen tab stays in effect when the screen
		// returns.
		initData();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.studio_statistic_allof:
			tvAllOf.setSelected(true);
			tvMyCompany.setSelected(false);
			tvPublic.setSelected(false);
			tvPlatform.setSelected(false);
			// stag follows the st codes in the field comment (3 for own company, 2 public, 1
			// platform), with 0 meaning all.
			stag = 0;
			
			initData();
			break;
		case R.id.studio_statistic_mycompany:
			tvAllOf.setSelected(false);
			tvMyCompany.setSelected(true);
			tvPublic.setSelected(false);
			tvPlatform.setSelected(false);
			stag = 3;
			initData();
			break;
		case R.id.studio_statistic_public:
			tvAllOf.setSelected(false);
			tvMyCompany.setSelected(false);
			tvPublic.setSelected(true);
			tvPlatform.setSelected(false);
			stag = 2;
			initData();
			break;
		case R.id.studio_statistic_platform:
			tvAllOf.setSelected(false);
			tvMyCompany.setSelected(false);
			tvPublic.setSelected(false);
			tvPlatform.setSelected(true);
			stag = 1;
            initData();
			break;
		case R.id.studio_fragment_total_click_top_rl:
			// Uses the static values set by getHeadPath, which are null if it has not been called.
			Intent intent = new Intent(getActivity(), ClickLikeActivity.class);
			intent.putExtra("headPath", headPath);
			intent.putExtra("expName", ExpName);
			getActivity().startActivity(intent);
			break;			
		default:
			break;
		}
	}	
	
	/**
	 * Static setter for the values the like screen receives; it can be called before any instance
	 * of the fragment exists.
	 */
	public static void getHeadPath(String headpath,String expName) {
		headPath = headpath;
		ExpName = expName;
	}
	
}
