/*
 * A pull-to-refresh header, built in code, that changes its spinner and texts as PtrFrameLayout
 * calls its PtrUIHandler methods. On prepare it shows the pull prompt and the stored last-update
 * time. While the finger is down, position changes swap between the pull and release prompts at
 * the indicator's threshold. Begin shows the spinner, and complete hides it again. Unless the
 * complete reason is 2, complete also writes the current time to SharedPreferences under
 * lastUpdateTimeKey, and the next prepare reads that time back. If no key is set, no time is ever
 * stored or shown.
 */
package com.selronor.component.ptr.header;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selronor.component.ptr.PtrFrameLayout;
import com.selronor.component.ptr.PtrUIHandler;
import com.selronor.component.ptr.indicator.PtrIndicator;

/**
 * The classic pull-to-refresh header: a spinner while refreshing, a line telling what letting go
 * does, and how long ago the last successful refresh was.
 */
public class PtrClassicDefaultHeader extends LinearLayout implements PtrUIHandler {
    /**
     * One preferences file is shared by every header; each header's time is kept apart only by its
     * own key.
     */
    private static final String PREFS_NAME = "ptr_classic_last_update";

    private final ProgressBar progressBar;
    private final TextView titleView;
    private final TextView lastUpdateView;
    private final SharedPreferences prefs;
    /**
     * A null or empty key turns off both saving and reading the time.
     */
    private String lastUpdateTimeKey;
    private boolean refreshTimeEnabled = true;

    public PtrClassicDefaultHeader(Context context) {
        super(context);
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 16 dp is converted to pixels and truncated; for example, a density of 2.0 gives 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // INVISIBLE rather than GONE keeps the spinner's space, so the texts don't shift when it
        // appears.
        progressBar.setVisibility(INVISIBLE);
        addView(progressBar);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(padding, 0, padding, 0);
        titleView = new TextView(context);
        lastUpdateView = new TextView(context);
        lastUpdateView.setTextSize(12);
        // The view stays GONE until showLastUpdateTime finds a stored time.
        lastUpdateView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(lastUpdateView);
        addView(texts);
    }

    public void setLastUpdateTimeKey(String key) {
        lastUpdateTimeKey = key;
    }

    public long getLastUpdateTime() {
        // A value of 0 stands for "no time": there is no key, or nothing has been saved under it
        // yet.
        return TextUtils.isEmpty(lastUpdateTimeKey) ? 0 : prefs.getLong(lastUpdateTimeKey, 0);
    }

    public void setRefreshTimeEnabled(boolean enabled) {
        refreshTimeEnabled = enabled;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(INVISIBLE);
        titleView.setText("下拉刷新");
        // The age is worked out again at each prepare, so the text is current when a pull starts.
        showLastUpdateTime();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);
        titleView.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, int resultReason) {
        progressBar.setVisibility(INVISIBLE);
        // Only reason 2 skips saving the time; every other value takes the success branch and
        // stamps the time.
        if (resultReason == 2) {
            titleView.setText("刷新失败");
        } else {
            titleView.setText("刷新完成");
            if (!TextUtils.isEmpty(lastUpdateTimeKey)) {
                // apply() writes to disk in the background; the new value is readable from prefs
                // right away.
                prefs.edit().putLong(lastUpdateTimeKey, System.currentTimeMillis()).apply();
            }
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The prompt only changes while touched in the prepare status, so after release the last
        // prompt stays until begin replaces it.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            titleView.setText(ptrIndicator.isOverOffsetToRefresh() ? "释放立即刷新" : "下拉刷新");
        }
    }

    private void showLastUpdateTime() {
        long lastUpdateTime = getLastUpdateTime();
        // A turned-off display or a missing time hides the line instead of showing a made-up age.
        if (!refreshTimeEnabled || lastUpdateTime == 0) {
            lastUpdateView.setVisibility(GONE);
            return;
        }
        // Integer division floors the values. For example, 90 minutes gives 1 hour and 3000
        // minutes gives 2 days. A clock set back makes the value negative, which falls into the
        // first branch.
        long minutes = (System.currentTimeMillis() - lastUpdateTime) / 60000;
        String ago;
        if (minutes < 1) {
            ago = "刚刚";
        } else if (minutes < 60) {
            ago = minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            ago = minutes / 60 + "小时前";
        } else {
            ago = minutes / (24 * 60) + "天前";
        }
        lastUpdateView.setText("上次更新: " + ago);
        lastUpdateView.setVisibility(VISIBLE);
    }
}
