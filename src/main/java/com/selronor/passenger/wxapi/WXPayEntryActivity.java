package com.selronor.passenger.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selronor.baselib.event.EventBus;
import com.selronor.passenger.event.PayResultEvent;
import com.selronor.component.util.ToastUtil;
import com.tencent.b.b.h.a;
import com.tencent.b.b.h.b;
import com.tencent.b.b.h.d;

public class WXPayEntryActivity extends Activity implements b {

    private a wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = d.a(this, "WECHAT_APP_ID_PLACEHOLDER", false);
        wxApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keep getIntent in step with the intent just delivered.
        setIntent(intent);
        wxApi.a(intent, this);
    }

    @Override
    public void a(com.tencent.b.b.d.b resp) {
        // Only responses whose a() returns 5 are acted on; any other response leaves the activity
        // open and posts no event.
        if (resp.a() == 5) {
            // Each case posts exactly one PayResultEvent, true only for code 0.
            switch (resp.a) {
                case 0:
                    ToastUtil.show("支付成功", WXPayEntryActivity.this);
                    EventBus.getDefault().post(new PayResultEvent(true));
                    break;
                case -2:
                    ToastUtil.show("用户取消支付", this);
                    EventBus.getDefault().post(new PayResultEvent(false));
                    break;
                default:
                    EventBus.getDefault().post(new PayResultEvent(false));
                    // The raw code is logged because every non-cancel failure shares one toast.
                    Log.e("Payment", "onResp: " + resp.a);
                    ToastUtil.show("支付失败", this);
                    break;
            }
            finish();
        }
    }

    @Override
    public void a(com.tencent.b.b.d.a req) {

    }
}
