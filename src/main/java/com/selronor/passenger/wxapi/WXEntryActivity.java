package com.selronor.passenger.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.selronor.component.base.BaseActivity;
import com.selronor.passenger.share.ShareManager;
import com.selronor.passenger.share.ShareResult;
import com.selronor.passenger.share.ShareHandler;
import com.tencent.b.b.f.c;
import com.tencent.b.b.h.b;
import com.tencent.b.b.h.d;

public class WXEntryActivity extends BaseActivity implements b {

    private com.tencent.b.b.h.a wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = d.a(this, "WECHAT_APP_ID_PLACEHOLDER", false);
        wxApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replace the stored intent so later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.a(intent, this);
        }
    }

    @Override
    public void a(com.tencent.b.b.d.a req) {
        switch (req.a()) {
            default:
                return;
        }
    }

    @Override
    public void a(com.tencent.b.b.d.b resp) {
        // Responses of type c.a close the screen without reaching the share handler; this is the
        // only branch that calls finish.
        if (resp instanceof c.a) {
            finish();
        } else {
            ShareHandler shareHandler = ShareManager.getShareHandler(this);
            // Codes other than 0, -2 and -4 get no callback, so the share handler hears nothing
            // for them.
            switch (resp.a) {
                case 0:
                    shareHandler.onSuccess((Bundle) null);
                    break;
                case -2:
                    shareHandler.onCancel();
                    break;
                case -4:
                    shareHandler.onError(new ShareResult(3));
                    break;
            }
        }
    }
}
