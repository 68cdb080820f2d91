/*
 * Receives the WeChat SDK's callbacks when the app is reopened after an auth or share request.
 * onCreate and onNewIntent both pass the current intent to the SDK object with this activity as
 * the handler, so the SDK calls onReq or onResp. onResp maps a share result to a call on the
 * handler from ShareManager, then finishes.
 */
package com.selronor.passenger.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.selronor.component.base.BaseActivity;
import com.selronor.passenger.share.ShareManager;
import com.selronor.passenger.share.ShareResult;
import com.selronor.passenger.share.ShareHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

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
        // setIntent makes getIntent return the newest intent, because onCreate does not run again
        // for an instance that is reused.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from the SDK are ignored, since every type falls to the default branch.
        switch (req.getType()) {
            default:
                return;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of type SendAuth.Resp close the screen without reaching the share handler; a
        // share answer closes it once the handler has heard it.
        if (resp instanceof SendAuth.Resp) {
            finish();
        } else {
            ShareHandler shareHandler = ShareManager.getShareHandler(this);
            // Codes other than these three call no handler method, but the activity still
            // finishes.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    shareHandler.onSuccess(null);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    shareHandler.onCancel();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // A denied request is reported as an error result built with code 3.
                    shareHandler.onError(new ShareResult(3));
                    break;
            }
            finish();
        }
    }
}
