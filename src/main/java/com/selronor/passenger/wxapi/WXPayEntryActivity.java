/*
 * Receives the WeChat SDK's pay result when control comes back from the payment app, and
 * broadcasts it to the rest of the app. onNewIntent reuses the SDK object built in onCreate, so
 * every delivered intent is parsed and routed to onResp. For a pay response, onResp shows a toast,
 * posts one PayResult on the RxBus for any subscriber, and finishes the activity.
 */
package com.selronor.passenger.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selronor.baselib.bus.RxBus;
import com.selronor.passenger.event.PayResult;
import com.selronor.component.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Unlike the entry activity, this call has no null check; wxApi is set in onCreate, which
        // runs before onNewIntent on the same instance.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are acted on; any other response leaves the activity open and posts
        // no event.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Each case posts exactly one PayResult, true only for code 0.
            switch (resp.errCode) {
                // A code of 0 is the only case that reports success and the only one that posts
                // true.
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.show("支付成功", WXPayEntryActivity.this);
                    RxBus.getInstance().post(new PayResult(true));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.show("用户取消支付", this);
                    RxBus.getInstance().post(new PayResult(false));
                    break;
                // Any other code, such as an SDK or network error, counts as a failure, and the
                // raw code is logged under the tag Payment.
                default:
                    RxBus.getInstance().post(new PayResult(false));
                    Log.e("Payment", "onResp: " + resp.errCode);
                    ToastUtils.show("支付失败", this);
                    break;
            }
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }
}
