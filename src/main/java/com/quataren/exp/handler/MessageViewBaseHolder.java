/*
 * Holds the package-private view references for one chat message row: avatar, name, send progress
 * and status, item container, certification frame and text.
 */
package com.quataren.exp.handler;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class MessageViewBaseHolder
{
	SimpleDraweeView mHeadIv;
	TextView mNameTv;
	ProgressBar mSendPb;
	ImageView mSendStatuIv;
	LinearLayout mItemLl;
	FrameLayout mCertifyFl;
	TextView mTextTv;
}
