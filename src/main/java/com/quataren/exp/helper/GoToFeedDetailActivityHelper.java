/*
 * Fetches one feed's detail by feed id and turns the response into a GreenStoneCircleFeedBean
 * carrying its pictures, comments and love entries, then opens FeedDetailActivity with it.
 * gotoFeedDetail depends on the four-argument constructor, which supplies the activity, fragment,
 * feed id and fromPage used by the request and the navigation. fromPage decides who starts the
 * screen: the activity directly, or the parent fragment or host activity with a request code so a
 * result comes back. The whole process stops silently if the request fails or the JSON lacks a
 * required key.
 */
package com.quataren.exp.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.activity.FeedDetailActivity;
import com.quataren.exp.activity.GreenStoneCircleFeedListFragment;
import com.quataren.exp.data.GreenStoneCircleCommentBean;
import com.quataren.exp.data.GreenStoneCircleFeedBean;
import com.quataren.exp.data.GreenStoneCircleFeedLoveBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoToFeedDetailActivityHelper {
	private String TAG = "GoToFeedDetailActivityHelper";
	private Activity mActivity;
	private Fragment mFragment;
	/**
	 * This id is copied onto the bean as its feed id; the feed id is not read from the response.
	 */
	private long mFeedId;
	private GreenStoneCircleFeedBean mFeedBean;
//	判断请求详情是来自不同页面
	private int mFromPage = 0;
//	来自绿石圈通知页面
	public static int FROM_CIRCLE_NOTICE_ACTIVITY = 0;
//	来自绿石圈列表页面
	public static int FROM_CIRCLE_LIST_FRAGMENT = 1;
	
	public GoToFeedDetailActivityHelper(Activity activity,Fragment fragment,long feedId,int fromPage){
		mActivity=activity;
		mFragment=fragment;
		mFeedId=feedId;
		mFromPage = fromPage;
	}
	
	/**
	 * Leaves the activity, fragment and id unset, so it cannot serve gotoFeedDetail.
	 */
	public GoToFeedDetailActivityHelper(){
		
	}
	
	
	public void gotoFeedDetail(){
		requestFeedDetail(mFeedId, mFromPage);
	}

	private void requestFeedDetail(long feedId, final int fromPage) {
		Log.e("Tag", "fid---->" + feedId);
		// The request URL is the configured detail URL followed by "&fid=" and the id, so id 42
		// gives "...&fid=42".
		Log.e("Tag", "url---->" + Config.getGreenStoneCircleFeedDetailUrl() + "&fid=" + feedId);
		
		try {
			HttpManager.getInstance().get(mActivity,
				Config.getGreenStoneCircleFeedDetailUrl() + "&fid=" + feedId, new IJSONCallback() {
					@Override
					public void onSuccess(final JSONObject jObjResp) {
						LogUtil.i(TAG, "onSuccess");
						Log.e("Tag", "requestFeedDetail-->" + jObjResp.toString());
						// A new bean replaces mFeedBean on every successful response.
						mFeedBean = new GreenStoneCircleFeedBean();
						mFeedBean.setFeedId(mFeedId);
						try {
							// Only the first element of "fl" is used. An empty array, or a missing
							// "r", "fl", "il", "uri", "ts" or "nm", throws JSONException, which
							// the catch below only logs, so no screen opens.
							JSONArray jArrayFl = jObjResp.getJSONObject("r").getJSONArray("fl");
							JSONObject	jObj = jArrayFl.getJSONObject(0);
							JSONArray jArrayIl = jObj.getJSONArray("il");
							if (jObj.has("p")) {
								mFeedBean.setHeadPath(jObj.optString("p"));
							}
							if (jObj.has("sts")) {
								mFeedBean.setCertifiStatus(jObj.optInt("sts"));
							}
							mFeedBean.setUri(jObj.getString("uri"));
							if (jObj.has("content")) {
								mFeedBean.setContent(jObj.getString("content"));
							}
							if (jObj.has("ida")) {
								// When "ida" is present, its value is stored as the bean's ida.
								mFeedBean.setIda(jObj.getString("ida"));
							}
							mFeedBean.setTime(jObj.getLong("ts"));
							mFeedBean.setNickName(jObj.getString("nm"));
							// Picture URLs are set only when "il" is non-empty, so a feed without
							// pictures leaves that bean field untouched.
							if (jArrayIl.length() > 0) {
								ArrayList<String> pictureUris = new ArrayList<String>();
								for (int i = 0; i < jArrayIl.length(); i++) {
									pictureUris.add(jArrayIl.optString(i));
								}
								mFeedBean.setPictureUrls(pictureUris);
							}
							// The comment and love lists are always set on the bean, even when
							// empty because "cl" or "rl" is absent.
							List<GreenStoneCircleCommentBean> commentBeanList =new ArrayList<GreenStoneCircleCommentBean>();
							if (jObj.has("cl")) {
								JSONArray jArrayCl = jObj.getJSONArray("cl");
								JSONObject jObjCl;
								for (int i = 0; i < jArrayCl.length(); i++) {
									jObjCl = jArrayCl.getJSONObject(i);
									GreenStoneCircleCommentBean commentBean = new GreenStoneCircleCommentBean();
									// optString and optLong fall back to "" and 0 for missing
									// fields, so one incomplete comment does not abort the whole
									// parse.
									commentBean.setNickName(jObjCl.optString("nm"));
									commentBean.setUri(jObjCl.optString("uri"));
									commentBean.setTime(jObjCl.optLong("ts"));
									commentBean.setContent(jObjCl.optString("c"));
									commentBean.setCommentId(jObjCl.optLong("cid"));
									commentBean.setDestinationNickName(jObjCl.optString("dnm"));
									commentBean.setDestination(jObjCl.optLong("d"));
									commentBean.setHeadPath(jObjCl.optString("p"));
									commentBean.setCertifiStatus(jObjCl.optInt("sts"));
									commentBeanList.add(commentBean);
								}
							}
							
							ArrayList<GreenStoneCircleFeedLoveBean> loveList = new ArrayList<GreenStoneCircleFeedLoveBean>();
							if (jObj.has("rl")) {
								JSONArray jArrayRl = jObj.getJSONArray("rl");
								for (int i = 0; i < jArrayRl.length(); i++) {
									JSONObject jObjRl = jArrayRl.getJSONObject(i);
									GreenStoneCircleFeedLoveBean loveBean = new GreenStoneCircleFeedLoveBean();
									loveBean.setNickName(jObjRl.optString("nm"));
									loveBean.setUri(jObjRl.optString("uri"));
									loveBean.setHeadPath(jObjRl.optString("p"));
									loveBean.setCertifiStatus(jObjRl.optInt("sts"));
									loveList.add(loveBean);
								}
							}
							
							mFeedBean.setCommentList(commentBeanList);
							mFeedBean.setLoveList(loveList);
							gotoFeedDetailActivity(mFeedBean,fromPage);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed request is ignored: no screen opens and nothing is shown.
					@Override
					public void onFailure(int errorCode, String errorMessage) {
					}
				}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The whole bean goes under "feed". "fid" and "idf" both carry the feed id as a string, and
	 * "ida" carries the ida as a string.
	 */
	private void gotoFeedDetailActivity(GreenStoneCircleFeedBean bean,int fromPage){
		Intent itemIntent = new Intent(mActivity , FeedDetailActivity.class);
		itemIntent.putExtra("feed", bean);
		itemIntent.putExtra("fid", String.valueOf(bean.getFeedId()));
		itemIntent.putExtra("ida", String.valueOf(bean.getIda()));
		itemIntent.putExtra("idf", String.valueOf(bean.getFeedId()));
		
		// A fromPage matching neither constant starts nothing.
		if(fromPage == FROM_CIRCLE_NOTICE_ACTIVITY){
			mActivity.startActivity(itemIntent);
		}else if(fromPage == FROM_CIRCLE_LIST_FRAGMENT){
			// Starting from the parent fragment delivers the result with
			// FEED_LIST_GO_FEED_DETAIL_REQUEST_CODE to that fragment; otherwise the host activity
			// receives it.
			if (mFragment.getParentFragment() != null) {
				mFragment.getParentFragment().startActivityForResult(itemIntent, GreenStoneCircleFeedListFragment.FEED_LIST_GO_FEED_DETAIL_REQUEST_CODE);
			} else {
				mFragment.getActivity().startActivityForResult(itemIntent, GreenStoneCircleFeedListFragment.FEED_LIST_GO_FEED_DETAIL_REQUEST_CODE);
			}
		}
		
	}
}
