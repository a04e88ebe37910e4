/*
 * Draws a two-state toggle from an inflated layout made of a container, an "on" image and a
 * draggable thumb. Tapping the container flips the state, and dragging the thumb moves it sideways
 * between 0 and maxDistance; on release, the half it ends in picks the state. setChecked is the
 * one place that shows a state: it puts the thumb at either end and shows or hides the on image.
 * Until layout has measured the views, setChecked only records the flag. Changes the user makes
 * report to the listener with a null button argument, while outside calls to setChecked report
 * nothing.
 */
package com.quataren.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quataren.common.R;

public class SwitchView extends RelativeLayout {
    /**
     * Widget Scope
     */
    private View thisView;
    private View vContainer;
    private ImageView ivOn;
    private View vThumb;

    /**
     * Memo
     */
    private int maxDistance;
    private boolean checked;
    private float offsetX;

    /**
     * Listener
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChanged;

    /**
     * Constructors
     */

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thisView = inflater.inflate(R.layout.widget_switch, this);

        // In the layout editor the inner views are not looked up and no listeners are attached, so
        // only the inflated layout is drawn.
        if (!isInEditMode()) {
            initialize();
        }
    }

    private void initialize() {
        vContainer = thisView.findViewById(R.id.item_container);
        vContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle first, then notify, so the listener receives the new value rather than
                // the old one.
                setChecked(!checked);
                if (null != onCheckedChanged) {
                    onCheckedChanged.onCheckedChanged(null, checked);
                }
            }
        });

        ivOn = (ImageView) thisView.findViewById(R.id.item_on);

        vThumb = thisView.findViewById(R.id.item_thumb);

        // Thumb travel range is only known after layout
        vContainer.post(new Runnable() {
            @Override
            public void run() {
                int width = vContainer.getWidth();
                int thumbWidth = vThumb.getWidth();
                // Travel from the left end to the right end; for example, a 120 px container and a
                // 50 px thumb give 70. Calling setChecked again then places the thumb for any
                // state that was set before layout.
                maxDistance = width - thumbWidth;
                setChecked(checked);
            }
        });

        vThumb.setOnTouchListener(onThumbTouch);
    }

    /**
     * Drag handler for the thumb; returning true for every action keeps the whole gesture on this
     * listener.
     */
    private OnTouchListener onThumbTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float eventX = event.getRawX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    offsetX = eventX;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    float distance = vThumb.getTranslationX();
                    // Integer halving: with maxDistance 70 the threshold is 35, so a thumb
                    // released at 35 or beyond means checked, and the listener fires only if that
                    // differs from the stored state.
                    boolean currentChecked = (distance >= maxDistance / 2 ? true : false);
                    if (currentChecked != checked) {
                        setChecked(currentChecked);

                        if (null != onCheckedChanged) {
                            onCheckedChanged.onCheckedChanged(null, checked);
                        }
                    }

                    // A translation of exactly 0 at release is treated as a tap and passed on as a
                    // click on the thumb view.
                    if (0f == distance) {
                        v.performClick();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // getRawX is screen-relative, so the delta stays correct while the thumb
                    // itself moves; offsetX advances to each event, so only the step since the
                    // last event is added to the current translation.
                    distance = eventX - offsetX;
                    offsetX = eventX;
                    distance += vThumb.getTranslationX();
                    // Clamped to the track: with maxDistance 70, a step that would put the thumb
                    // at 80 leaves it at 70, and one that would go below 0 leaves it at 0.
                    if (distance < 0) {
                        distance = 0;
                    } else if (distance > maxDistance) {
                        distance = maxDistance;
                    }
                    vThumb.setTranslationX(distance);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture snaps the thumb back to the end that matches the
                    // unchanged state, and no listener is called.
                    setChecked(checked);
                    break;

                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Public
     */

    public void setChecked(boolean checked) {
        this.checked = checked;
        // maxDistance stays 0 until the posted runnable has run after layout, so before that only
        // the flag is stored and the views are left untouched.
        if (0 != maxDistance) {
            if (checked) {
                ivOn.setVisibility(VISIBLE);
                vThumb.setTranslationX(maxDistance);

            } else {
                ivOn.setVisibility(INVISIBLE);
                vThumb.setTranslationX(0);
            }
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChanged) {
        this.onCheckedChanged = onCheckedChanged;
    }
}
