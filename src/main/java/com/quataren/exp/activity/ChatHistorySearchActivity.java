/*
 * Search screen for chat history. Each edit of the search box is passed to a
 * ChatAllHistorySearchFragment shown in fragment_container, and tapping a result hides the
 * keyboard and opens the matching chat. initialize wires the views and adds the fragment, then
 * openSoftBoard raises the keyboard after a delay. Cancel, or a tap on the overlay, closes the
 * screen.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.easemob.chat.EMConversation;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.exp.R;
import com.quataren.exp.fragment.ChatAllHistorySearchFragment;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.Tools;
import com.quataren.gstonechat.IChatHistoryActivity;
import com.quataren.gstonechat.data.ChatGroupInfo;

import java.util.Timer;
import java.util.TimerTask;

public class ChatHistorySearchActivity extends FragmentActivity implements IChatHistoryActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_chat_history_search);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		initialize();	
		// Must come after initialize, because the delayed task reads txtSearch, which initialize
		// sets.
		this.openSoftBoard();
	}

	private void openSoftBoard(){
		// The task runs once, 900 ms later, on the Timer's own background thread rather than on
		// the UI thread.
		Timer timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				//强制打开输入法
				Tools.openSoftKeyboard(txtSearch);
				
			}
		}, 900);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private EditText txtSearch;
	private ChatAllHistorySearchFragment hisFragment;
	
	/**
	 * vBackground is the fragment container itself; vLayer is an overlay that closes the screen
	 * when tapped.
	 */
	private View vBackground,vLayer;

	private void initialize() {
		try {
			txtSearch=(EditText)this.findViewById(R.id.txtSearch);
			txtSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// The watcher uses vLayer and vBackground, which are assigned later in
					// initialize, before any text can be typed. An empty keyword gives a
					// transparent background (color 0) and any other keyword a white one. vLayer
					// is hidden in both cases, and the fragment is searched even for an empty
					// string.
					String keyword= s.toString();
					if(keyword==null || "".equals(keyword)){
						vLayer.setVisibility(View.GONE);
						vBackground.setBackgroundColor(0);
					}else{
						vLayer.setVisibility(View.GONE);
						vBackground.setBackgroundColor(Color.WHITE);
					}
					hisFragment.search(s.toString());					
				}
			});
			
			View vCancel = this.findViewById(R.id.tvCancel);
			vCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//隐藏输入法
					AndroidUtil.setInputmethodHide(ChatHistorySearchActivity.this,txtSearch);
					ChatHistorySearchActivity.this.finish();
				}
			});

			vBackground = this.findViewById(R.id.fragment_container);
			vLayer=this.findViewById(R.id.vLayer);
			vLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatHistorySearchActivity.this.finish();
				}
			});
				
			
	
			hisFragment= new ChatAllHistorySearchFragment();

			showChatHistoryView();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showChatHistoryView(){
		try {
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();		    
		    tran.add(R.id.fragment_container,hisFragment).show(hisFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onChatItemClick(EMConversation conversation) {
		// Hidden first, so the keyboard is closed when the chat screen opens.
		AndroidUtil.setInputmethodHide(this,txtSearch);

		String username = conversation.getUserName();
		IntentUtils.goGroupChatActivity(this,username);
	}
	
	@Override
	public void onChatGroupItemClick(ChatGroupInfo group) {
		AndroidUtil.setInputmethodHide(this,txtSearch);
		// Unlike the history screen, this passes the group name along with the group id.
		IntentUtils.goGroupChatActivity(this, group.getGroupId(), group.getGroupName());
	}
	
	@Override
	public void onCommand(int commandId, Intent data) {
	}
	
	
}
