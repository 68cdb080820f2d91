package com.selronor.baselib.network;

/**
 * The envelope of every server answer: {"code":0,"message":"","data":...}. Code 0 is success.
 */
public class BaseResponse<T> {
    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
