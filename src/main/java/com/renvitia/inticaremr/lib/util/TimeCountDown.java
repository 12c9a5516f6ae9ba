package com.renvitia.inticaremr.lib.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on a "get verification code" button: while it runs the button is disabled and shows
 * the tick text with the seconds left, for example "重新获取(59s)"; when it ends the button is
 * enabled again and shows the finish text. start() and cancel() are the inherited ones.
 */
public class TimeCountDown extends CountDownTimer {

    private final TextView button;
    private final String tickText;
    private final String finishText;

    /**
     * @param button            the send-code button
     * @param millisInFuture    length of the countdown in ms
     * @param countDownInterval tick interval in ms
     * @param tickText          text shown before the seconds left while counting
     * @param finishText        text shown once the countdown ends
     */
    public TimeCountDown(TextView button, long millisInFuture, long countDownInterval, String tickText, String finishText) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.tickText = tickText;
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setClickable(false);
        // Rounded up, so the first tick of a 60 s countdown shows 60 rather than 59.
        long seconds = (millisUntilFinished + 999) / 1000;
        button.setText(tickText + "(" + seconds + "s)");
    }

    @Override
    public void onFinish() {
        button.setText(finishText);
        button.setEnabled(true);
        button.setClickable(true);
    }
}
