/*
 * Shows a share sheet for a serialized share model. It builds one clickable, equally wide entry
 * per channel, and a tap hands the model to that channel, which builds its own share model and
 * shares it. The picked channel is kept so that resume, result and destroy are forwarded to it.
 * Answers come back through the share handler, where the activity is the listener from create to
 * destroy.
 */
package com.selronor.passenger.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronor.component.base.BaseActivity;
import com.selronor.component.util.ToastUtils;
import com.selronor.passenger.R;
import com.selronor.passenger.share.model.OriginalShareModel;
import com.selronor.passenger.share.sms.SMSPackageManager;
import com.selronor.passenger.share.wechat.WxPackageManager;

/**
 * Lists the share channels and shares the model through the one the user picks. It hears the
 * answers that reach the share handler while it is open.
 */
public class ShareActivity extends BaseActivity implements ShareListener {
    private static final String EXTRA_MODEL = "extra.share_model";

    private OriginalShareModel model;
    private ShareChannel channel;

    public static void start(Activity activity, OriginalShareModel model) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(EXTRA_MODEL, model);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The listener is set before any channel can be tapped, so no answer from a share started
        // here is missed.
        ShareManager.getShareHandler(this).setListener(this);
        model = (OriginalShareModel) getIntent().getSerializableExtra(EXTRA_MODEL);
        LinearLayout channels = findViewById(R.id.share_channels);
        // Two WeChat entries, friend and moments, then one SMS entry, shown left to right in this
        // order.
        ShareChannel[] all = {new WxPackageManager(ShareManager.ShareType.WECHAT_FRIEND),
                new WxPackageManager(ShareManager.ShareType.WECHAT_MOMENTS),
                new SMSPackageManager(ShareManager.ShareType.SMS)};
        for (ShareChannel c : all) {
            TextView item = new TextView(this);
            item.setText(c.getNameRes());
            item.setCompoundDrawablesWithIntrinsicBounds(0, c.getIconRes(), 0, 0);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(v -> share(c));
            // A width of zero with weight one splits the row evenly among the entries.
            channels.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        findViewById(R.id.share_cancel).setOnClickListener(v -> finish());
    }

    private void share(ShareChannel c) {
        // Only the last picked channel is kept and gets the later lifecycle calls; picking again
        // replaces it.
        channel = c;
        c.share(this, c.createShareModel(model), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until a channel is picked, so before that these callbacks do nothing beyond the
        // base class.
        if (channel != null) {
            channel.onResume(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (channel != null) {
            channel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (channel != null) {
            channel.release();
        }
        // Clears the listener so the handler no longer calls into this destroyed activity.
        ShareManager.getShareHandler(this).setListener(null);
        super.onDestroy();
    }

    @Override
    public void onSuccess(Bundle data) {
        ToastUtils.show("分享成功", this);
        // Success closes the sheet; cancel and error below only show a message and leave it open
        // to try again.
        finish();
    }

    @Override
    public void onCancel() {
        ToastUtils.show("已取消分享", this);
    }

    @Override
    public void onError(ShareResult result) {
        ToastUtils.show(result.getMessage(), this);
    }
}
