/*
 * Home activity that hosts the main fragment and handles intents, location permission results and
 * back-press exit. Each intent passes through handleIntent, both at creation and when redelivered
 * to the running activity. An "action.login" action opens the login screen; otherwise, a logged-in
 * user gets the permission request. If fine location is denied, a dialog offers to open the
 * location settings, and the app closes all tracked activities only on a quick second back press.
 */
package com.selronor.passenger.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.selronor.baselib.util.AppUtil;
import com.selronor.commonlibrary.SettingsUtils;
import com.selronor.component.base.AppFragmentActivity;
import com.selronor.component.dialog.AlertDialog;
import com.selronor.component.util.ToastUtils;
import com.selronor.passenger.ActivityStack;
import com.selronor.passenger.R;
import com.selronor.passenger.login.LoginFragment;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.util.AppUtils;

import java.util.LinkedList;

public class MainActivity extends AppFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    /**
     * Holds the toast from the latest back press so it can be cancelled when the app exits.
     */
    private Toast exitToast = null;
    /**
     * Holds at most two press times. The oldest is dropped after each pair is compared.
     */
    private LinkedList<Long> backPressTimes = new LinkedList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the exit flag that onBackPressed sets, since this activity is starting again.
        AppUtil.setExit(false);

        handleIntent(getIntent());

        getSupportFragmentManager().findFragmentById(R.id.frag_main);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.login".equals(action)) {
            // Checked before login state, so a login action opens LoginFragment even for a user
            // who is already logged in.
            LoginFragment.start(this);
        } else if (LoginManager.isLoggedIn(this)) {
            AppUtils.requestPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 100 are examined.
        if (requestCode == 100) {
            // The loop stops at the first denied fine-location entry, so at most one dialog is
            // shown per result.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog tips = new AlertDialog(this);
                    tips.setTitle(R.string.alert);
                    tips.setMessage("拒绝定位功能将会影响程序的正常使用，是否立即打开？");
                    tips.setPositiveButton(R.string.ok, v -> openLocationSettings(v));
                    tips.setNegativeButton(R.string.cancel, v -> dismissDialog(tips, v));
                    tips.show();
                    break;
                }
            }
        }
    }

    private void openLocationSettings(View v) {
        SettingsUtils.openLocationSettings(this);
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();//获取系统时间
        // Example: presses at 0 ms and 1800 ms differ by 1800, which is under 2500, so the app
        // exits. Presses at 0 and 3000 do not exit, and the 3000 press is kept as the first of the
        // next pair.
        backPressTimes.addLast(currentTime);
        // The prompt toast shows on every press, including the exiting second press, where it is
        // then cancelled.
        exitToast = ToastUtils.show(getString(R.string.exit_app_prompt),getContext());

        // Exit only when back is pressed twice within 2.5 seconds
        if (backPressTimes.size() == 2) {
            if (backPressTimes.get(1) - backPressTimes.get(0) < 2500) {
                exitToast.cancel();
                AppUtil.setExit(true);
                // All tracked activities are finished before the default back action runs.
                ActivityStack.finishAll();
                super.onBackPressed();
            }
            backPressTimes.removeFirst();
        }
    }


}
