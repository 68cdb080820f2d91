/*
 * Invisible activity opened from a push notification. It reads the clicked notification's custom
 * content, title and text, routes to a target screen and finishes at once. A JSON payload takes
 * priority, and its "type" field picks the target: 1000 opens the message tab, while any other
 * value, including a parse failure, opens MainActivity. A notification with only text also opens
 * MainActivity, and one with neither opens nothing.
 */
package com.selronor.passenger.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.selronor.baselib.log.Logger;
import com.selronor.passenger.message.fragment.MessageTabFragment;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends AppCompatActivity {
    private String pushJson;
    private String pushTitle;
    private String pushContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-display theme keeps this activity from drawing anything before it finishes.
        setTheme(android.R.style.Theme_NoDisplay);
        XGPushClickedResult xgPushClickedResult = XGPushManager.onActivityStarted(this);
        pushJson = xgPushClickedResult.getCustomContent();
        pushTitle = xgPushClickedResult.getTitle();
        pushContent = xgPushClickedResult.getContent();

        // Values are packed under the "json", "title" and "content" keys that handlePushBundle
        // reads back. The title is stored but not read there.
        Bundle bundle = new Bundle();
        bundle.putString("json", pushJson);
        bundle.putString("title", pushTitle);
        bundle.putString("content", pushContent);
        handlePushBundle(this, bundle);
        finish();
    }

    private void handlePushBundle(Context context, Bundle bundle) {
        String content = bundle.getString("content");
        String json = bundle.getString("json");
        if (!TextUtils.isEmpty(json)) {
            handlePushJson(json, context);
        } else if (!TextUtils.isEmpty(content)) {
            // -1 hits the default case, so text-only notifications open MainActivity.
            openTargetByType(context, -1);
        }
    }

    private static void handlePushJson(String pushJson, Context context) {
        int msgType = -1;
        try {
            Logger.d("LauncherActivity","receive push : "+pushJson);
            JSONObject object = new JSONObject(pushJson);
            // A missing type field yields -1. Malformed JSON throws before this line and leaves
            // msgType at -1, so both cases open MainActivity.
            msgType = object.optInt("type", -1);
            Logger.d("LauncherActivity","type为"+msgType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTargetByType(context, msgType);
    }

    private static void openTargetByType(Context context, int msgType) {
        switch (msgType) {
            case 1000:
//                消息
                MessageTabFragment.startWithPushType(context, 1, msgType);
                break;
            default:
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
                break;
        }

    }
}
