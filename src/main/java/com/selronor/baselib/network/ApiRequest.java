package com.selronor.baselib.network;

/**
 * The answer to creating a payment order: the envelope with the new order's number beside it,
 * {"code":0,"message":"","data":null,"orderNo":"..."}.
 */
public class ApiRequest extends BaseResponse<Object> {
    public String orderNo;
}
