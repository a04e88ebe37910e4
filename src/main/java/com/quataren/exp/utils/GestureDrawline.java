/*
 * Draws a 3x3 grid of points and records the order in which a finger crosses them. onTouchEvent
 * collects point indices 0-8 into selected, and finishInput turns them into a digit code and
 * reports it. onDraw paints the points, the joining lines and the trailing line to the finger from
 * that same state. clearDrawlineState is how the owner resets the grid; until it is called, the
 * last pattern stays on screen.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九个点和连线。手指经过的点依次记为 1-9 组成的密码；校验模式下与已保存的密码比较。
 */
public class GestureDrawline extends View {

    public interface GestureCallBack {
        void onGestureCodeInput(String inputCode);

        void checkedSuccess();

        void checkedFail();
    }

    private final boolean isVerify;
    private final String passWord;
    private final GestureCallBack callBack;
    /**
     * Indices in the order they were touched, each one at most once.
     */
    private final List<Integer> selected = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only the WRONG value changes the drawing colour; it is reset at touch down and set after a
     * failed check.
     */
    private int state = GestureConstants.POINT_STATE_NORMAL;
    /**
     * -1 means no finger is down, so no trailing line is drawn.
     */
    private float touchX = -1;
    private float touchY = -1;
    /**
     * True during a delayed clear; touches are swallowed while it is set.
     */
    private boolean locked;

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        paint.setStrokeWidth(8);
    }

    private float centerX(int index) {
        // Column index % 3 sits at 1/6, 3/6 or 5/6 of the width. Example: index 5 is column 2, at
        // 5/6 of the width, and row 1, at half the height.
        return getWidth() * (index % 3 * 2 + 1) / 6f;
    }

    private float centerY(int index) {
        return getHeight() * (index / 3 * 2 + 1) / 6f;
    }

    private float radius() {
        // The hit radius is a tenth of the shorter side. Dots are drawn at half of it, so a touch
        // counts a little way outside a dot.
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    private int pointAt(float x, float y) {
        // Returns the first point whose circle holds (x, y), or -1 when the touch is between
        // points.
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius() * radius()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return true;
        }
        switch (event.getAction()) {
            // There is no break, so the touch-down position is also hit-tested by the MOVE branch.
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                state = GestureConstants.POINT_STATE_SELECTED;
            case MotionEvent.ACTION_MOVE:
                int point = pointAt(event.getX(), event.getY());
                // A point passed again is not added twice, and points lying between two touched
                // ones are not filled in.
                if (point >= 0 && !selected.contains(point)) {
                    selected.add(point);
                }
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                // A touch that crossed no point reports nothing.
                if (!selected.isEmpty()) {
                    finishInput();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void finishInput() {
        StringBuilder code = new StringBuilder();
        for (int i : selected) {
            // Indices become digits 1-9. Example: the top row left to right and then the centre,
            // [0, 1, 2, 4], gives "1235".
            code.append(i + 1);
        }
        if (!isVerify) {
            // In input mode a pattern of any length is passed on.
            callBack.onGestureCodeInput(code.toString());
        } else if (code.toString().equals(passWord)) {
            callBack.checkedSuccess();
        } else {
            state = GestureConstants.POINT_STATE_WRONG;
            callBack.checkedFail();
        }
    }

    /**
     * 延时清除连线，期间不再接受输入。
     */
    public void clearDrawlineState(long delayTime) {
        // With delay 0 the clear still runs later through the message queue, but input is not
        // locked in the meantime.
        locked = delayTime > 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                selected.clear();
                state = GestureConstants.POINT_STATE_NORMAL;
                locked = false;
                invalidate();
            }
        }, delayTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selected points and lines turn red after a failed check; points not selected stay light
        // grey.
        int color = state == GestureConstants.POINT_STATE_WRONG ? Color.RED : Color.rgb(30, 136, 229);
        for (int i = 0; i < 9; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected.contains(i) ? color : Color.LTGRAY);
            canvas.drawCircle(centerX(i), centerY(i), radius() / 2, paint);
        }
        paint.setColor(color);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), paint);
        }
        if (touchX >= 0 && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
