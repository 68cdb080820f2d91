/*
 * Collects the server's pay fields into one PayReq through chained setters, then sends it to the
 * WeChat app. Each setter writes one field and returns this. build adds nothing and returns the
 * same object, so pay can be called at any step of the chain.
 */
package com.selronor.passenger.pay.wechat;

import android.content.Context;

import com.selronor.component.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * A WeChat pay request built from the server's pay data. WeChat answers through
 * {@link com.selronor.passenger.wxapi.WXPayEntryActivity}.
 */
public class WechatPayRequest {

    /**
     * Filled field by field; pay sends it as it stands, and any field not set keeps the PayReq
     * default.
     */
    private final PayReq req = new PayReq();

    public WechatPayRequest appId(String appId) {
        req.appId = appId;
        return this;
    }

    public WechatPayRequest partnerId(String partnerId) {
        req.partnerId = partnerId;
        return this;
    }

    public WechatPayRequest prepayId(String prepayId) {
        req.prepayId = prepayId;
        return this;
    }

    public WechatPayRequest packageValue(String packageValue) {
        req.packageValue = packageValue;
        return this;
    }

    public WechatPayRequest nonceStr(String nonceStr) {
        req.nonceStr = nonceStr;
        return this;
    }

    public WechatPayRequest timeStamp(String timeStamp) {
        req.timeStamp = timeStamp;
        return this;
    }

    public WechatPayRequest sign(String sign) {
        req.sign = sign;
        return this;
    }

    public WechatPayRequest build() {
        return this;
    }

    /**
     * Hands the request to WeChat; without WeChat on the device the user is told so instead.
     */
    public void pay(Context context) {
        // appId is read here and again when registering, so it must be set before pay.
        IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId, false);
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("未安装微信，无法使用微信支付", context);
            return;
        }
        // The app is registered with WeChat under the same appId just before the request is sent.
        api.registerApp(req.appId);
        api.sendReq(req);
    }
}
