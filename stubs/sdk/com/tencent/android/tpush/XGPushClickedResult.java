package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's notification click result: what the clicked notification
 * carried (see {@link XGPushManager#onActivityStarted}).
 */
public class XGPushClickedResult extends XGPushTextMessage {
    XGPushClickedResult(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
