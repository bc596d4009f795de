/*
 * Disables a Button and shows the remaining seconds on each tick, then restores its clickable
 * state and label when done. A null button makes both callbacks do nothing.
 */
package com.welvetro.mindor.business.widget;

import android.os.CountDownTimer;
import android.widget.Button;

import com.welvetro.mindor.R;

public class CountDown extends CountDownTimer {
    private final Button btnGetcode;

    public CountDown(long millisInFuture, long countDownInterval, Button sendSmsCode) {
        super(millisInFuture, countDownInterval);
        this.btnGetcode = sendSmsCode;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (btnGetcode != null) {
            btnGetcode.setBackgroundResource(R.drawable.shape_sms_code);
            btnGetcode.setClickable(false);
            // Integer division truncates, so 59,999 ms left shows 59s.
            btnGetcode.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }

    @Override
    public void onFinish() {
        if (btnGetcode != null) {
            btnGetcode.setText("获取验证码");
            btnGetcode.setClickable(true);
            btnGetcode.setBackgroundResource(R.drawable.shape_sms_code);
        }
    }
}
