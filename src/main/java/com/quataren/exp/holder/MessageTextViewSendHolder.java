/*
 * Holds the view references for one sent-text chat row: avatar, container layouts, name and body
 * text, and a send-status icon and progress bar.
 */
package com.quataren.exp.holder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class MessageTextViewSendHolder extends MessageViewSendHolder{
	SimpleDraweeView mHeadIv;
	
	LinearLayout mItemLl;
	FrameLayout	 mCertifyFl;
	
	TextView	mNameTv;
	TextView mTextTv;
	ImageView mSendStatuIv;
	ProgressBar mSendPb;
}
