/*
 * Title bar view that inflates R.layout.titlebar into itself and keeps the left icon, left
 * alternative view, title text, right text, right count and right icon. Each setter sets a
 * different subset of text, images, visibility and click listeners. For example, setTitleHome
 * hides the right text in favour of the right icon, and setLeftStr swaps the left icon for the
 * alternative left view. Views a setter does not touch keep whatever the layout or an earlier call
 * gave them.
 */
package com.quataren.exp.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.exp.R;

public class TitleBar extends RelativeLayout {

    private ImageView mLeft,mLeftText;
    private TextView mTitle,mRightCount;
    private TextView  mRight;
    private ImageView mRightIm;
    
    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls, so the bar can be
     * declared in XML.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.titlebar, this);
        mLeft = (ImageView) findViewById(R.id.title_left);
        mLeftText = (ImageView) findViewById(R.id.title_left_text);
        mTitle = (TextView) findViewById(R.id.title_text);
        mRight = (TextView) findViewById(R.id.title_right);
        mRightCount = (TextView) findViewById(R.id.title_rightCount);
        mRightIm = (ImageView) findViewById(R.id.title_rightim);
    }
    
	public void setTitleStr(String titleStr, OnClickListener leftClick)
    {

    	mTitle.setText(titleStr);
    	mLeft.setOnClickListener(leftClick);
    }
	/**
	 * Hides the alternative left view whatever visibility is passed for the left icon.
	 */
	public void setImgLeft(int visibility)
    {
	    mLeft.setVisibility(visibility);
	    mLeftText.setVisibility(View.GONE);
    }
	
	/**
	 * Sets both visibility and text of the right-hand count.
	 */
	public void setCountRight(int visibility, String msg){
		mRightCount.setVisibility(visibility);
		mRightCount.setText(msg);
	}
    
	/**
	 * Hides the right text and shows the right icon with its own listener.
	 */
	public void setTitleHome(String msg,int leftresouece,int rightResourse,OnClickListener leftClick,OnClickListener rightListener)
    {
    	mTitle.setText(msg);
    	mLeft.setImageResource(leftresouece);
    	mLeft.setOnClickListener(leftClick);
    	mRight.setVisibility(View.GONE);
    	mRightIm.setVisibility(View.VISIBLE);
    	mRightIm.setImageResource(rightResourse);
    	mRightIm.setOnClickListener(rightListener);
    }
	
	
	/**
	 * Changes only text and listeners, leaving every visibility unchanged.
	 */
	public void setRightStr(OnClickListener leftClick,String titleStr,String rightStr,OnClickListener rightClick)
    {
		mLeft.setOnClickListener(leftClick);
    	mTitle.setText(titleStr);
    	mRight.setText(rightStr);
    	mRight.setOnClickListener(rightClick);
    }
	/**
	 * Shows the alternative left view and hides the left icon; the left listener goes to the
	 * visible view.
	 */
	public void setLeftStr(OnClickListener leftClick,String titleStr,String rightStr,OnClickListener rightClick)
    {
		mLeftText.setVisibility(View.VISIBLE);
		mLeft.setVisibility(View.GONE);
    	mLeftText.setOnClickListener(leftClick);
    	mTitle.setText(titleStr);
    	mRight.setText(rightStr);
    	mRight.setOnClickListener(rightClick);
    }
}
