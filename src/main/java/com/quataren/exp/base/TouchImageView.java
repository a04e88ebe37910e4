/*
 * Zoomable ImageView driven by one Matrix. fitImage resets the matrix to a centred fit whenever
 * the drawable or the view size changes. The scale detector multiplies it around the pinch focus,
 * and one-finger moves translate it. Every change then passes through applyMatrix, which pulls the
 * image back so it fills the view or sits centred. mScale tracks the zoom relative to the fitted
 * size and decides whether dragging is allowed and whether the parent may intercept.
 */
package com.quataren.exp.base;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its image fitted to the view and lets the user zoom it with two fingers
 * (up to MAX_SCALE times the fitted size) and move a zoomed image with one finger.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Zoom relative to the fitted image; onScale keeps it between 1 and MAX_SCALE.
     */
    private float mScale = 1f;
    /**
     * Last pointer position, used to turn each move into a translation delta.
     */
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through setImageMatrix, which both zoom and
        // pan rely on.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so mScale stays within 1..MAX_SCALE. At mScale 3, a factor
                // of 2 is cut to 4/3, ending at exactly 4. At mScale 1, any shrinking factor
                // becomes 1.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                // Scaling around the focus point keeps the spot under the fingers in place.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch is tracked even while the switch
        // below handles the same event.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A pager around the view keeps its swipes only while the image is not zoomed.
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger always claims the gesture, so the parent cannot take over a pinch.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // Panning happens only when not pinching, with one finger, and while zoomed. The last
            // position is still updated below, so the next drag starts without a jump.
            if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && mScale > 1f) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                applyMatrix();
            }
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // The finger left on the screen goes on moving the image from where it is.
            int other = event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(other);
            mLastY = event.getY(other);
            break;
        }
        // Returning true keeps the rest of every gesture coming to this view.
        return true;
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // Before layout the width is 0, and a drawable without an intrinsic size cannot be mapped,
        // so nothing happens. onSizeChanged repeats the fit once the size is known.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        mScale = 1f;
        // ScaleToFit.CENTER scales the whole image to fit inside the view, keeping its aspect
        // ratio, and centres it. A 1000×500 image in a 500×500 view becomes 500×250, with 125
        // above and below.
        mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    /** Keeps the zoomed image over the view: no gap at an edge while it is larger than the view. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // r becomes the image's current bounds on screen.
        mMatrix.mapRect(r);
        mMatrix.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float correction(float start, float end, int size) {
        // An image no larger than the view on this axis is centred. For example, start 10, end 110
        // and size 200 give a shift of 40, so the image ends up at 50..150.
        if (end - start <= size) {
            return (size - end - start) / 2;
        }
        // A larger image with a gap at the start moves back to 0. With a gap at the end, as with
        // start -50 and end 150 in a 200-wide view, it moves right by 50. Otherwise it stays.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
