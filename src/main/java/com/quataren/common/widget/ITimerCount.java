/*
 * A CountDownTimer that writes a payment countdown into an optional TextView on each tick. The
 * tick count is remaining time divided by the interval, shown as mm:ss or hh:mm:ss by secToTime.
 * When the count reaches zero, a timeout message is shown instead.
 */
package com.quataren.common.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

public class ITimerCount extends CountDownTimer {

    /**
     * Time-unit constants in milliseconds; DAY is 86,400,000, which still fits in an int.
     */
    public static final int MILLISECOND = 1;
    public static final int SECOND = 1000 * MILLISECOND;
    public static final int MINUTE = 60 * SECOND;
    public static final int HOUR = 60 * MINUTE;
    public static final int DAY = 24 * HOUR;

    TextView tv;
    long countDownInterval;

    public ITimerCount(long millisInFuture, long countDownInterval,
            TextView textView) {
        super(millisInFuture, countDownInterval);
        this.countDownInterval = countDownInterval;
        this.tv = textView;
    }

    /**
     * This constructor leaves tv null, so onTick updates no text.
     */
    public ITimerCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.countDownInterval = countDownInterval;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The tick count is the remaining time divided by the interval, and secToTime reads it as
        // seconds, so the text shows seconds only when the interval is 1000 ms; 65,400 ms left
        // gives 65 and the text 01:05.
        int tick = (int) (millisUntilFinished / countDownInterval);
        if (tv == null) {
            return;
        }
        // The count becomes 0 once less than one interval remains, and the timeout message then
        // replaces the countdown.
        if (tick == 0) {
            tv.setText("超时关闭");
        } else {
            tv.setText("支付倒计时: " + secToTime(tick, false));
        }
    }

    /**
     * 秒转时间
     */
    public String secToTime(int time, boolean type) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0) {
            timeStr = "00" + (type ? "分" : ":") + "00";
        } else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + (type ? "分" : ":")
                        + unitFormat(second) + (type ? "秒" : "");
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + (type ? "时" : ":")
                        + unitFormat(minute) + (type ? "分" : ":")
                        + unitFormat(second) + (type ? "秒" : "");
            }
        }
        return timeStr;
    }

    /**
     * Only 0 to 9 get a leading zero; negative numbers and numbers of 10 or more come back
     * unchanged.
     */
    public String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }
}
