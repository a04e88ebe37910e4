/*
 * Shows a web page in a WebView and lets the user share it: either a home page built from the
 * passed uid, or a URL passed in the intent. onCreate reads the intent extras and starts a profile
 * request whose callback fills the fallback name, company and image fields. It then builds the
 * title bar and the WebView. In URL mode the share button parses ids out of the loaded URL,
 * requests the feed detail, and opens a popup. The popup either forwards the stored detail to
 * TimeAxisShareActivity or shares externally through UMShare, using the fields the detail callback
 * filled.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.UMShare;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContaWebActivity extends Activity{
    private WebView clWebView;
    private String uid;
	/**
	 * Read once when the activity instance is created; share() uses it only when no contact image
	 * was passed in.
	 */
	private AppUser currentUser = AppContext.getCurrentUser();
	private String url;
    private String intenturl;
	/**
	 * Filled from the "img" and "name" extras; an empty image makes share() fall back to the
	 * current user for both image and name.
	 */
	String imgConTacts;
	String nameContacts;
	/**
	 * These share fields are written only by the getNewsDetail callback and read by shareTime and
	 * the in-app share branch.
	 */
	String shareContent;
	String shareUrl;
	String titleMsg;
	String shareImg;
	/**
	 * Keeps its last parsed value when a later URL does not contain the idf/isFrom pattern.
	 */
	String currIdf;
	/**
	 * This and the profile fields below are set by the requestExpertAuthInfo callback and stay
	 * null until it succeeds.
	 */
	private String idaa;
	private String detailTitle;
	private String detailContent;
	private String detailPic;
	private String expName;
	private String companyName;
	private String headImg;
	private String Img;
	/**
	 * First entry of the detail's "fl" list; the in-app share choice does nothing while it is
	 * null.
	 */
	private JSONObject timeShareDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_click_like);
		// getExtras() must not be null here; a missing key yields null, and a null or empty url
		// selects home-page mode.
		uid = getIntent().getExtras().getString("uid");
		intenturl = getIntent().getExtras().getString("url");
		imgConTacts = getIntent().getExtras().getString("img");
		nameContacts = getIntent().getExtras().getString("name");
		// The request is asynchronous, so the profile fields may still be null when the page loads
		// or the user shares.
		requestExpertAuthInfo();
		initView();
	}


	private void initView() {
		TitleBar mTitleBar = (TitleBar)findViewById(R.id.time_title);
		final TextView tvRight = (TextView) mTitleBar.findViewById(R.id.title_right);
		// The first listener handles back and the second handles share; the title text depends on
		// whether a URL was passed.
		mTitleBar.setRightStr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clWebView.canGoBack()){
					clWebView.goBack();
				}else{
					// The WebView is destroyed before finishing, so it must not be touched after
					// this branch.
					TimeAxisActivity.count=0;
					clWebView.destroy();
					ContaWebActivity.this.finish();
				}
			}
		}, TextUtils.isEmpty(intenturl)? "微网站":"动态详情", "分享", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home-page mode shares the profile card directly without a popup.
				if(TextUtils.isEmpty(intenturl)){
					share();
				} else {
					// getUrl() is null before any page has loaded; in that case the click does
					// nothing.
					String defultUrl = clWebView.getUrl();
					if(defultUrl == null){
						return;
					}
					// The substring keeps "idf=<value>" by starting one past the "&"; it is only
					// taken when "&idf=" comes before "&isFrom=" in the current URL.
					// Note "&isFrom=" also matches "&isFromWhichApp=".
					int idfIndex = defultUrl.indexOf("&idf=");
					int isFromIndex = defultUrl.indexOf("&isFrom=");
					if(idfIndex >= 0 && isFromIndex > idfIndex){
						String currIdfStr = defultUrl.substring(idfIndex + 1, isFromIndex);
						// Example: "...&idf=3&isFrom=1" gives "idf=3", and the text after "="
						// gives currIdf "3".
						currIdf = currIdfStr.substring(currIdfStr.indexOf("=") + 1);
					}
					// The detail request is asynchronous, so a share chosen right after this click
					// can still see null or earlier share fields.
					if(clWebView.getUrl().contains("Dynamic")){
						String currUrl = clWebView.getUrl();
						// Same pattern as above: only used when "&fid=" appears before "&ida=" in a
						// "Dynamic" page URL.
						int fidIndex = currUrl.indexOf("&fid=");
						int idaIndex = currUrl.indexOf("&ida=");
						if(fidIndex >= 0 && idaIndex > fidIndex){
							String currFidStr = currUrl.substring(fidIndex + 1, idaIndex);
							// Example: "...&fid=42&ida=7" gives "fid=42" and then currFid "42".
							String currFid = currFidStr.substring(currFidStr.indexOf("=") + 1);
							//根据fid查询动态详情
							getNewsDetail(currFid);
						}
					}
					// A new popup is inflated on each click, with no parent, so WRAP_CONTENT
					// sizing comes from the layout itself.
					final View views = LayoutInflater.from(ContaWebActivity.this.getApplicationContext()).inflate(R.layout.mypopwindow, null);
					final PopupWindow popupWindow = new PopupWindow(views, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popupWindow.setTouchable(true);
					popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					popupWindow.setOutsideTouchable(false);
					popupWindow.setFocusable(true);
					// Anchored below the right title text; the transparent background together
					// with focusable lets it take touches.
					popupWindow.showAsDropDown(tvRight);
					RadioGroup rgShare = (RadioGroup) views.findViewById(R.id.popwindow_rg);
					RadioButton popwindow_rbIn = (RadioButton) views.findViewById(R.id.popwindow_rbIn);
					popwindow_rbIn.setText("工作圈分享");
					rgShare.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
							switch (checkedId) {
								case R.id.popwindow_rbIn:
									if(timeShareDetail != null){
										// Passes the detail JSON as a string, plus shareUrl under
										// "su" and headImg under "img"; either may be null if
										// their callbacks have not run.
										Intent intent = new Intent(getApplicationContext(), TimeAxisShareActivity.class);
										Bundle bundle = new Bundle();
										Log.e("Tag", "in:"+timeShareDetail.toString());
										bundle.putString("detail", timeShareDetail.toString());
										bundle.putString("su", shareUrl);
										bundle.putString("img", headImg);
										intent.putExtras(bundle);
										startActivity(intent);
									}
									break;
								case R.id.popwindow_rbOut:
									shareTime();
									break;
								default:
									break;
							}
							// Dismissed after any choice, so each share click starts with a fresh,
							// unchecked group.
							popupWindow.dismiss();
						}
					});
				}
			}
		});
		if(TextUtils.isEmpty(intenturl)){
			// The uid is prefixed with "e"; for example, uid "123" gives ownUri=e123.
			url = "http://dist.portal.example/exp/ThirdHomePage.do?ownUri=e" + uid;
		} else {
			url = intenturl;
		}
		clWebView = (WebView) findViewById(R.id.company_studio__webview);
		findViewById(R.id.linearlayouttop).setVisibility(View.GONE);
        Log.e("Tag", "url----->"+url);
		WebSettings webSettings = clWebView.getSettings();

		//设置WebView属性，能够执行Javascript脚本
		webSettings.setUseWideViewPort(true);
		// Wide viewport and overview mode fit the page to the screen width; JavaScript and DOM
		// storage let the page's scripts run.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		clWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open through ACTION_VIEW outside the WebView; every other URL loads
				// in the same WebView, and returning true marks the load as handled.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		//加载需要显示的网页
		clWebView.loadUrl(url);
	}

	public void share() {
        UMShare umShare = new UMShare(this, 1);

		String imgUrl;
		String name;
		// Only the image decides the source, so a passed name without an image is ignored.
		if (TextUtils.isEmpty(imgConTacts)) {
			imgUrl = currentUser.getAvatarPath();
			name = currentUser.getName();
		} else {
			imgUrl = imgConTacts;
			name = nameContacts;
		}
        Log.e("Tag","yanyan imgUrl==="+imgUrl);
		String targetUrl;

		// Uses the same "e"+uid owner form as the home-page URL, with ida fixed at 0.
		targetUrl = "http://dist.portal.example/usr/ThirdHomePage.do?ownUri=e" + uid + "&ida=0";

		String shareContent = "欢迎访问我的工作室，您可以直接在线咨询我";
		String title = name + "的名片";

        // The avatar path goes through Config.getDefaultUrl before becoming the share image, with
        // the target URL attached to the image as well.
        umShare.setShareContent(shareContent, title, targetUrl, umShare.makeUmImage(this, Config.getDefaultUrl(imgUrl), "", "", targetUrl, 100f));
        umShare.share();
	}

    //返回键的重写
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The back key is consumed in both branches; all other keys go to the default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
		  if(clWebView.canGoBack()){
			  clWebView.goBack();
		  }else{
			  TimeAxisActivity.count=0;
			  clWebView.destroy();
			  this.finish();
		  }
         return true;
     }
      return super.onKeyDown(keyCode, event);
   }

	//得到动态的详情
	private void getNewsDetail(final String fid){

		// The fid is appended to the query without encoding.
		String url = "http://api.portal.example/exp/FeedDetail.do?v=1.0.0&fid=" + fid;
		HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {

			@Override
			public void onSuccess(org.json.JSONObject response) {
                Log.e("TAg", "yanyan getNewsDetail===="+response.toString());
				Log.e("Tag", "yq getNewsDetail===="+response.toString());
				// Only code "1000" is parsed, but the share fields below are assigned either way,
				// from whatever values the fields already hold.
				String code = response.optString("c");
				if (TextUtils.equals("1000", code)) {
                    try {
						// getJSONObject and getJSONArray throw on missing keys; the catch below
						// then leaves the fields only partly updated.
						JSONArray fllist = response.getJSONObject("r").getJSONArray("fl");
						JSONObject feedDetail = fllist.getJSONObject(0);
                        detailTitle = feedDetail.getString("title");
						timeShareDetail = fllist.getJSONObject(0);
						if (TextUtils.isEmpty(detailTitle)) {
							// An empty title falls back to a generated one: a URL containing
							// "idf=0" uses expName, otherwise companyName.
							detailTitle = (clWebView.getUrl().contains("idf=0")? expName : companyName) + "与您分享了TA的足迹";
                        }

                        JSONArray newContentlist;
                        JSONObject newContent = null;
                        // Content is cleared so an earlier feed's text does not carry over into
                        // this one.
                        detailContent = null;

                        // A top-level "content" wins; otherwise the content of the first "pl"
                        // entry is used.
                        if (feedDetail.has("content")) {
                            detailContent = feedDetail.getString("content");
                        } else if (feedDetail.has("pl")) {
                            newContentlist = feedDetail.getJSONArray("pl");
                            if(newContentlist!=null && newContentlist.length()>0){
                                newContent = newContentlist.getJSONObject(0);
                                if(newContent!=null){
                                    detailContent = newContent.getString("content");
                                }
                            }
                        }
                        if(TextUtils.isEmpty(detailContent)){
							detailContent = (clWebView.getUrl().contains("idf=0")? expName : companyName) + "最近都在忙些什么";
                        }
                        JSONArray pictureList;

                        if (feedDetail.has("il")) {
                            pictureList = feedDetail.getJSONArray("il");
                            if(pictureList!=null && pictureList.length()>0){
                                detailPic = pictureList.getString(0);
                            }
                        }
                        if(TextUtils.isEmpty(detailPic)){
                            // With no top-level picture, the first picture of pl[0] is tried; a
                            // missing "pl" throws here and skips to the catch.
                            if(newContent == null){
                                newContent = feedDetail.getJSONArray("pl").getJSONObject(0);
                            }
                            JSONArray newPictures = newContent.getJSONArray("il");
                            if(newPictures!=null && newPictures.length()>0){
                                detailPic = newPictures.getString(0);
                            } else {
								// The last resort is a profile image: headImg when the URL
								// contains "idf=0", otherwise Img.
								detailPic = clWebView.getUrl().contains("idf=0")?headImg:Img;
                            }
                        }

                    } catch (JSONException e) {
						e.printStackTrace();
					}
				}
                Log.e("tag", "yanyan data==detailPic:" + detailPic + "   detailContent:" + detailContent + "   detailTitle:" + detailTitle);
				shareContent = detailContent;
				titleMsg = detailTitle;
				shareImg = Config.getDefaultUrl(detailPic);
				// Built from the current user's uri, the feed fid, idaa and currIdf; a value that
				// is still null is written as the text "null".
				shareUrl = "http://dist.portal.example/mobile/wxMiddle.html?ownUri=" + AppContext.getCurrentUser().getUri() + "&target=Dynamic&fid=" + fid + "&ida=" + idaa + "&idf=" + currIdf + "&isFromWhichApp=16";
			}
			@Override
			public void onFailure(int code, String description) {
			}
		}, false);
	}

	//分享
	private void shareTime(){
		Log.e("Tag", "shareUrl" + shareUrl);
		UMShare umShare = new UMShare(this, 1);
        // Uses the fields filled by getNewsDetail; they are null until a detail response has
        // arrived, and nothing is shared before then.
        if(shareUrl == null){
            return;
        }
        // Unlike share(), the image is built with an empty target URL.
        umShare.setShareContent(shareContent, titleMsg, shareUrl, umShare.makeUmImage(this, shareImg, "", "", "", 100f));
        umShare.share();
	}


	/**
	 * 请求个人信息
	 */
	private void requestExpertAuthInfo() {
		String url = "http://api.portal.example/exp/ExpertInfo.do?v=version1.0.0&ei=";

		// Uses the no-toast variant, so a failure is silent and leaves the profile fields null.
		HttpManager.getInstance().getWithNoToast(getApplicationContext(), url, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				Log.e("Tag", "yq  个人信息===="+json);
				// optString returns "" for missing keys, so after a success these fields are empty
				// strings rather than null.
				idaa = json.optString("ida");
				companyName = json.optString("cn");
				expName = json.optString("n");
				headImg = json.optString("p");
				Img = json.optString("cl");
			}

			@Override
			public void onFailure(int errorCode, String desc) {

			}
		});
	}

}
