/*
 * Draws 27 index entries evenly down its height and maps each touch's y position to one of them.
 * The touched index is kept in choose, which onDraw highlights. The listener and the TextView hear
 * only when the index changes. Lifting or cancelling the touch clears both the highlight and the
 * TextView.
 */
package com.quataren.exp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index at the side of a sorted list: touching a letter tells the listener, which moves
 * the list to that letter's first row, and shows the letter in the given TextView while touched.
 */
public class SideBar extends View {
	/**
	 * The same letters, plus "#", that Utils.getSortLetter produces, so every contact falls under
	 * one entry.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Scaled by scaledDensity, so the size of 12 follows the user's font size setting the way
		// sp does.
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each entry gets height/27 of the view. At 540 px that is 20, and the baseline of "A"
		// sits at 20 - 5 = 15.
		float singleHeight = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFF3399FF : Color.DKGRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight / 4, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// y is scaled to an index: at height 540, y = 100 gives 100 / 540 * 27 = 5.0, which is
		// "F". Results outside 0..26 are ignored.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the whole gesture for this view, so moves and the final up all
		// arrive here.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
