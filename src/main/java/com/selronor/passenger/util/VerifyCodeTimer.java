package com.selronor.passenger.util;

import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.widget.Button;

/**
 * Counts down on the get-code button ("59s", "58s", ...) and enables it again with its own text
 * at the end. It stops when the fragment is no longer added.
 */
public class VerifyCodeTimer extends CountDownTimer {
    private final Fragment fragment;
    private final Button button;
    private final CharSequence text;

    public VerifyCodeTimer(long millisInFuture, long countDownInterval, Fragment fragment, Button button) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (!fragment.isAdded()) {
            cancel();
            return;
        }
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        if (fragment.isAdded()) {
            button.setText(text);
            button.setEnabled(true);
        }
    }
}
