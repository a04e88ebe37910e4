/*
 * Shows one user's profile for the "uid" intent extra. initialize loads the avatar file named from
 * the uid and makes a tap on it open the avatar viewer. When uid is non-zero, bindUserInfo fetches
 * the profile JSON and displayUserInfo hands it to UserInfoContentProvider, which fills the views
 * under the window's decor view.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.exp.R;
import com.quataren.common.config.Config;
import com.quataren.exp.content.UserInfoContentProvider;
import com.quataren.exp.utils.IntentUtils;

import org.json.JSONObject;

public class UserInfoActivity extends Activity {
	private ImageView ivPhoto;
		
	private int uid;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_user_info);
		
		initializeActionBar();
		initialize();
	}
	
	/**
	 * Sets up a custom bar with the user info title. The left view closes the screen, and the
	 * right one is hidden.
	 */
	private void initializeActionBar() {
		ActionBar bar = getActionBar();
	    bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    bar.setDisplayShowCustomEnabled(true);
	    bar.setCustomView(R.layout.actionbar_gstone);
	    
	    View customView = bar.getCustomView();
	    TextView title = (TextView) customView.findViewById(R.id.action_title);
	    title.setText(R.string.user_info);
	    
	    View left = customView.findViewById(R.id.action_left);
	    left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    closeWindow();
			}
		});
		customView.findViewById(R.id.action_right).setVisibility(View.GONE);
	}
	
	private void initialize() {
		try {
			// A missing extra gives 0. For example, uid 42 produces "u42.png" and the viewer key
			// "u42", while uid 0 still tries "u0.png" but skips the profile request.
			uid = getIntent().getIntExtra("uid", 0);
			final String filename = String.format("%1$s%2$s.png", "u", uid);
			
			ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
			ivPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentUtils.goAvatarPhotoViewerActivity(UserInfoActivity.this, 0, "u" + String.valueOf(uid));
				}
			});
			
			AvatarLoader loader = new AvatarLoader();
			loader.loadAvatar(UserInfoActivity.this, filename, new IBitmapCallback() {
				
				@Override
				public void OnSuccess(String avatar, final Bitmap bmp) {
					// The bitmap is set through runOnUiThread, so the view is changed on the UI
					// thread whatever thread the callback runs on. A failed load leaves the image
					// view unchanged.
					runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							ivPhoto.setImageBitmap(bmp);										
						}
					});
				}
				
				@Override
				public void OnFailure(String avatar) {}
			});
					
			if (uid != 0)
				bindUserInfo();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void closeWindow(){
		this.finish();
	}
	
	private void bindUserInfo() {
		try {
			String url = Config.getUserInfoUrl(uid);
			HttpManager.getInstance().get(UserInfoActivity.this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					displayUserInfo(json);
				}
				
				@Override
				public void onFailure(int errorCode, String error) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void displayUserInfo(JSONObject json) {
		try {
			// getString throws when "n" is missing, which skips filling the views. The exception
			// is only logged.
			name = json.getString("n");
			
			UserInfoContentProvider.displayUserInfo(getWindow().getDecorView(), json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
