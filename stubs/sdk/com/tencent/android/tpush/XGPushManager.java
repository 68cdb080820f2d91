package com.tencent.android.tpush;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Tencent XG push SDK (not served; its push service cannot be had). Registering
 * starts polling the server stand-in's push queue for this device's token, at the app's own
 * {@code base_url} setting: {@code GET push/poll?token=...} answers the envelope with a list of
 * {@code {title, content, customContent}}. Each message is broadcast to the app's receiver
 * ({@link #ACTION_PUSH_MESSAGE}); one with a title is also shown as a notification whose click
 * starts the app's activity for {@link #ACTION_NOTIFICATION_CLICKED} with the message as extras,
 * which {@link #onActivityStarted} reads back.
 */
public class XGPushManager {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.tencent.android.tpush.action.NOTIFICATION_CLICKED";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    private static final long POLL_PERIOD_MS = 2000;

    private static ScheduledExecutorService poller;
    private static volatile Context appContext;
    private static int notificationId;

    public static void registerPush(Context context) {
        appContext = context.getApplicationContext();
        synchronized (XGPushManager.class) {
            if (poller == null) {
                poller = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread thread = new Thread(r, "xg-push-poll");
                    thread.setDaemon(true);
                    return thread;
                });
                poller.scheduleWithFixedDelay(XGPushManager::poll, 0, POLL_PERIOD_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Registers with an account bound to the device; the server stand-in routes by device token,
     * so the account changes nothing here.
     */
    public static void registerPush(Context context, String account) {
        registerPush(context);
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        return new XGPushClickedResult(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
    }

    private static void poll() {
        Context context = appContext;
        try {
            int id = context.getResources().getIdentifier("base_url", "string", context.getPackageName());
            URL url = new URL(context.getString(id) + "push/poll?token="
                    + URLEncoder.encode(XGPushConfig.getToken(context), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            JSONObject answer = new JSONObject(read(connection.getInputStream()));
            connection.disconnect();
            JSONArray messages = answer.optJSONArray("data");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                deliver(context, message.optString("title"), message.optString("content"),
                        message.optString("customContent"));
            }
        } catch (Exception e) {
            // no server or no network: try again at the next period
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static void deliver(Context context, String title, String content, String customContent) {
        Intent message = new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_CUSTOM_CONTENT, customContent);
        new Handler(Looper.getMainLooper()).post(() -> {
            context.sendBroadcast(message);
            if (!TextUtils.isEmpty(title)) {
                notify(context, title, content, customContent);
            }
        });
    }

    private static void notify(Context context, String title, String content, String customContent) {
        Intent click = new Intent(ACTION_NOTIFICATION_CLICKED).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_CUSTOM_CONTENT, customContent);
        if (click.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("xg_push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = ++notificationId;
        PendingIntent pending = PendingIntent.getActivity(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, "xg_push")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
