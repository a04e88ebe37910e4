/*
 * Toggle switch built from the widget_switch layout: a container, a draggable thumb and an "on"
 * image. Tapping the container flips the state; dragging moves the thumb between 0 and
 * maxDistance, and on release it snaps to the nearer end. setChecked stores the flag and moves the
 * thumb only once maxDistance is known; a task posted after layout measures it and reapplies the
 * flag. A tap always notifies the listener, a drag only when it changes the state, a direct
 * setChecked call never; the listener gets null as the button.
 */
package com.quataren.exp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quataren.exp.R;

public class SwitchButton extends RelativeLayout {
    private boolean checked;
    private ImageView ivOn;
    private View vThumb;
    private View vContainer;

    private int maxDistance;
    private float offsetX;
    private CompoundButton.OnCheckedChangeListener onCheckedChanged;
    private View thisView;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as this view's children and returns
        // this, so thisView is the switch itself.
        thisView = inflater.inflate(R.layout.widget_switch, this);

        // In the layout editor preview no listeners or measurement are set up.
        if (!isInEditMode()) {
            initialize();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    private void initialize() {
        vContainer = thisView.findViewById(R.id.item_container);
        vContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // State changes before the listener is called, so the listener sees the new
                // checked value.
                setChecked(!checked);// 取反
                if (null != onCheckedChanged) {
                    onCheckedChanged.onCheckedChanged(null, checked);
                }
            }
        });

        ivOn = (ImageView) thisView.findViewById(R.id.item_on);
        vThumb = thisView.findViewById(R.id.item_thumb);

        // get view size
        vContainer.post(new Runnable() {
            @Override
            public void run() {
                int width = vContainer.getWidth();
                int thumbWidth = vThumb.getWidth();
                maxDistance = width - thumbWidth;

                // Applies any state set before measurement, when setChecked could only store the
                // flag.
                setChecked(checked);// 初始化开关状态
            }
        });

        vThumb.setOnTouchListener(onThumbTouch);
    }

    private OnTouchListener onThumbTouch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen X is used because view-relative X would shift as the thumb's translation
            // changes.
            float eventX = event.getRawX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    offsetX = eventX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each MOVE adds the delta since the last event to the current translation and
                    // clamps it to 0..maxDistance. E.g. translation 20, finger moves 15: 35; with
                    // maxDistance 70 any total past 70 stops at 70.
                    float distance = eventX - offsetX;

                    distance += vThumb.getTranslationX();

                    if (distance < 0)
                        distance = 0;
                    else if (distance > maxDistance)
                        distance = maxDistance;
                    vThumb.setTranslationX(distance);
                    offsetX = eventX;
                    break;
                // A cancelled gesture snaps the thumb back to the stored state.
                case MotionEvent.ACTION_CANCEL:
                    setChecked(checked);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    distance = vThumb.getTranslationX();
                    // maxDistance / 2 is integer division: with maxDistance 71 the threshold is
                    // 35, so a thumb at 35 counts as checked.
                    boolean currentChecked = distance >= maxDistance / 2;
                    if (currentChecked != checked) {
                        setChecked(currentChecked);
                        if (null != onCheckedChanged) {
                            onCheckedChanged.onCheckedChanged(null, checked);
                        }
                    }
                    // A release resting exactly at 0 also performs a click on the thumb view
                    // itself, not on the container.
                    if (0 == distance)
                        v.performClick();
                    break;
            }
            // Returning true claims the gesture, so MOVE and UP events keep reaching this
            // listener.
            return true;
        }
    };

    public void setChecked(boolean checked) {
        this.checked = checked;

        // Before measurement maxDistance is 0, so only the flag is stored; the posted task applies
        // it later.
        if (0 != maxDistance) {
            if (checked) {
                ivOn.setVisibility(View.VISIBLE);
                vThumb.setTranslationX(maxDistance);
            } else {
                ivOn.setVisibility(View.INVISIBLE);
                vThumb.setTranslationX(0);
            }
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChanged) {
        this.onCheckedChanged = onCheckedChanged;
    }

}
