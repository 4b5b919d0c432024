/*
 * Shows a seconds countdown on a verification code button and restores its text and enables it
 * when the time runs out.
 */
package com.dalvatix.lincom.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时，结束后恢复按钮
 */
public class CodeCountTimer extends CountDownTimer {

    private Button button;
    private CharSequence text;

    public CodeCountTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        // Saves the button's text at construction so onFinish can put it back.
        text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction: 59999 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        // Re-enables the button whether or not it was disabled before the timer started.
        button.setEnabled(true);
    }
}
