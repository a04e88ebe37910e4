/*
 * A toggle made of a container, an "on" image and a thumb that slides sideways. setChecked stores
 * the state and moves the thumb to 0 or maxDistance, showing or hiding the image. maxDistance is
 * measured in a posted task after layout, and until then setChecked only records the state. A tap
 * on the container flips the state. Dragging the thumb moves it between the two ends, and on
 * release it snaps to the nearer one. The listener gets a null button and the new state, and only
 * when a tap or drag changes the state.
 */
package com.quataren.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quataren.common.R;

/** iOS风格的开关 */
public class SwitchButton extends RelativeLayout {
	private View thisView;
	
	private View vContainer;
	private ImageView ivOn;
	private View vThumb;
	
	/**
	 * Raw X of the last touch event, used to measure each drag step.
	 */
	private float offsetX;
	/**
	 * Stays 0 until measured, and setChecked uses that as its not-ready signal.
	 */
	private int maxDistance;
	private boolean checked;
	private CompoundButton.OnCheckedChangeListener onCheckedChanged;

	public SwitchButton(Context context) {
		this(context, null);
	}
	
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		thisView = inflater.inflate(R.layout.widget_switch, this);

		// In the layout editor the views are not wired up.
		if (!isInEditMode()) {
			initialize();
		}
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	private void initialize() {
		vContainer = thisView.findViewById(R.id.item_container);
		vContainer.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				setChecked(!checked);
				if (onCheckedChanged != null) {
					// There is no CompoundButton here, so null is passed as the button.
					onCheckedChanged.onCheckedChanged(null, checked);
				}
			}
		});
		
		ivOn = (ImageView)thisView.findViewById(R.id.item_on);
		vThumb = thisView.findViewById(R.id.item_thumb);
		
		// 获取控件可显示的最大宽度
		vContainer.post(new Runnable() {
			@Override public void run() {
				int width = vContainer.getWidth();
				int thumbWidth = vThumb.getWidth();
				
				// A 100 px container with a 40 px thumb gives a travel of 60 px.
				maxDistance = (width - thumbWidth);
				setChecked(checked);
			}
		});
		
		vThumb.setOnTouchListener(onThumbTouch);
	}
	
	private View.OnTouchListener onThumbTouch = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override public boolean onTouch(View v, MotionEvent event) {
			float distance;
			boolean currentChecked;
			// Raw screen coordinates do not move with the thumb, so the drag steps stay stable
			// while it slides.
			float eventX = event.getRawX();
	
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				offsetX = eventX;
				break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				distance = vThumb.getTranslationX();
				
				currentChecked = false;
				// With maxDistance 60 the cut-off is 30. The integer division means 61 also gives
				// 30.
				if (distance >= (maxDistance / 2)) {
					currentChecked = true;
				}
				
				if (currentChecked != checked) {
					setChecked(currentChecked);
					if (onCheckedChanged != null) {
						onCheckedChanged.onCheckedChanged(null, checked);
					}
				}
				
				// 发出点击事件
				if (0 == distance) {
					// A release at the off position, such as a tap while off, is passed on as a
					// click on the thumb.
					v.performClick();
				}
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				// The step since the last event is added to the current offset, then kept within 0
				// to maxDistance. An offset of 20 moved by 15 becomes 35.
				distance = eventX - offsetX;
				distance += vThumb.getTranslationX();
				offsetX = eventX;
				
				if (distance < 0) {
					distance = 0;
				}
				else if (distance > maxDistance) {
					distance = maxDistance;
				}
				
				vThumb.setTranslationX(distance);
				break;

			case MotionEvent.ACTION_CANCEL:
				// 恢复到当前状态
				setChecked(checked);
				break;
			}
			
			return true;
		}
	};
	
	/** 设置打开状态 */
	public void setChecked(boolean checked) {
		// Setting the state here never calls the listener.
		this.checked = checked;
		
		// 控件尚未初始化完毕
		if (maxDistance == 0) {
			return;
		}
		
		if (checked) {
			ivOn.setVisibility(View.VISIBLE);
			vThumb.setTranslationX(maxDistance);
		}
		else {
			ivOn.setVisibility(View.INVISIBLE);
			vThumb.setTranslationX(0);
		}
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChanged) {
		this.onCheckedChanged = onCheckedChanged;
	}
}
