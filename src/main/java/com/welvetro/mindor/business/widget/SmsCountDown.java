/*
 * Runs a countdown on a TextView used as the resend-code button. Each tick disables it, turns it
 * grey and shows the whole seconds left. When the countdown finishes, it restores the plain label,
 * makes it clickable and turns it blue.
 */
package com.welvetro.mindor.business.widget;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.welvetro.mindor.R;

public class SmsCountDown extends CountDownTimer {

    private final TextView btnGetcode;

    public SmsCountDown(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.btnGetcode = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // With a null button the timer still runs but changes nothing on screen.
        if (btnGetcode != null) {
            btnGetcode.setClickable(false);
            btnGetcode.setTextColor(Color.parseColor("#666666"));
            String txt = btnGetcode.getContext().getString(R.string.resend_sms);
            // Integer division drops the fraction: 59999 ms left shows as 59.
            btnGetcode.setText(txt + "(" + millisUntilFinished / 1000 + ")");
        }
    }

    @Override
    public void onFinish() {
        if (btnGetcode != null) {
            btnGetcode.setText(btnGetcode.getContext().getString(R.string.resend_sms));
            btnGetcode.setClickable(true);
            btnGetcode.setTextColor(Color.parseColor("#0091ff"));
        }
    }
}
