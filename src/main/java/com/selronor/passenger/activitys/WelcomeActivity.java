/*
 * Splash activity that opens MainActivity after a short countdown or when the skip text is tapped.
 * An RxJava interval emits 0, 1, 2, 3 one second apart, and tick 3 triggers navigation about three
 * seconds after start. The subscription is kept so onDestroy can dispose it. A first back press is
 * swallowed, so the splash cannot be left that way.
 */
package com.selronor.passenger.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selronor.component.base.BaseFragmentActivity;
import com.selronor.passenger.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseFragmentActivity {
    private Disposable countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        TextView tvJump = findViewById(R.id.tv_jump);
        tvJump.setOnClickListener(v -> skipToMain(v));
        // The interval has no initial delay, so tick 0 arrives at once and tick 3 after three
        // seconds. take(4) ends the stream after tick 3.
        countdown = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .compose(WelcomeActivity::scheduleCountdown)
                .take(4L)
                .subscribe(this::onCountdownTick);
    }

    @Override
    protected void onDestroy() {
        // A skip finishes before the countdown ends, which must then not open home a second time.
        countdown.dispose();
        super.onDestroy();
    }

    private void skipToMain(View v) {
        navigateToMain();
    }

    /**************************    倒计时跳转主页面    ********************************************/

    private static ObservableSource<Long> scheduleCountdown(Observable<Long> upstream) {
        // Ticks are delivered on the Android main thread, so onCountdownTick can start an
        // activity.
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void onCountdownTick(Long tick) {
        if (tick == 3) {
            navigateToMain();
        }
    }

    private void navigateToMain() {
        startActivity(new Intent(getContext(), MainActivity.class));
        // Finishing removes the splash, so pressing back from MainActivity does not return here.
        finish();
    }

    /**************************    屏蔽返回键    ********************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false for a first back press skips the default back action. Key events with a
        // non-zero repeat count, and other keys, go to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 功能：比如在Activity中的onKeyDown事件中截获了按键事件，但又不想终止它的相应

            return false;
        }
        // 将不处理的按键传递给上级
        return super.onKeyDown(keyCode, event);
    }

}
