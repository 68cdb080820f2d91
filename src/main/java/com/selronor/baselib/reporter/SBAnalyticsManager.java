/*
 * Collects analytics events in a local EventStore and posts them in batches to a server.
 * reportEventWithOptions gives ThreadManager a task that saves the event, tagged with time, user
 * id and a location, then asks shouldUpload whether to send. uploadEvents posts up to
 * maxCachedEvents stored events with device details and deletes them only when the server answers
 * with a non-negative ErrorCode. The single instance keeps the store, the lazily made client, the
 * MAC address and the last successful upload time.
 */
package com.selronor.baselib.reporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selronor.baselib.cache.CacheManager;
import com.selronor.baselib.cache.Query;
import com.selronor.baselib.location.LocationManager;
import com.selronor.baselib.location.SelronorLocation;
import com.selronor.baselib.thread.ThreadManager;
import com.selronor.baselib.util.AppUtil;
import com.selronor.baselib.util.DeviceUtil;
import com.selronor.baselib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报管理器。
 */
public class SBAnalyticsManager {

    // 强制上报标记。
    public static int forceFlag = 0x01;

    // 定时上报标记。
    public static int checkTimeFlag = 0x02;

    // 默认是否开启上报。
    public static boolean enabled = true;

    // 基础Url
    public static String baseUrl;

    // 单例引用。
    private static SBAnalyticsManager instance;

    // 系统上下文。
    private Context appContext;
    // 上次上报时间。
    private long lastUploadTime = 0;
    // 客户端。
    private AnalyticsClient client;
    // 事件存储
    private EventStore store;

    /**
     * 缓存事件达到该数量时上传，也是单次上传的最大条数。
     */
    private static int maxCachedEvents = 200;
    /**
     * Filled by loadMacAddress at construction and, if still empty, resolved again in
     * uploadEvents.
     */
    private String macAddress;

    /**
     * 私有构造器。
     *
     * @param context 上下文对象。
     */
    private SBAnalyticsManager(final Context context) {
        appContext = context.getApplicationContext();
        store = EventStore.getInstance(context);
        loadMacAddress();
    }

    public enum AnalyticsManagerOptions {
        /**
         * These values line up with forceFlag and checkTimeFlag; shouldUpload tests them with a
         * bitwise AND.
         */
        AnalyticsManagerForce(1),
        AnalyticsManagerCheckTime(2);

        private int value;

        AnalyticsManagerOptions(int v) {
            this.value = v;
        }

        public int value() {
            return value;
        }
    }

    /**
     * 实例化管理器。
     *
     * @param context 上下文。
     * @return 返回管理器实例。
     */
    public static SBAnalyticsManager getInstance(final Context context) {
        synchronized (SBAnalyticsManager.class) {
            // Created once under the class lock; the context passed on later calls is ignored.
            if (instance == null) {
                instance = new SBAnalyticsManager(context);
            }
        }
        return instance;
    }

    /**
     * 报告一个新的事件。
     *
     * @param eventId 事件ID。
     * @param page    事件发生页面。
     * @param ext     扩展字段。
     */
    public void reportEvent(final String eventId, final String page, final JsonObject ext) {
        reportEventWithOptions(eventId, page, ext, AnalyticsManagerOptions.AnalyticsManagerCheckTime);
    }

    /**
     * 添加一个新的事件。
     *
     * @param eventId 事件ID。
     * @param ext     扩展字段。
     * @param options 可选参数
     */
    public void reportEventWithOptions(final String eventId, final String page, final JsonObject ext, final AnalyticsManagerOptions options) {
        // The save runs before the upload check in the same task, so the new event is already in
        // the store when shouldUpload counts events.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 保存页面事件。
                saveEvent(eventId, page, ext);

                // 上传事件。
                if (shouldUpload(options)) {
                    uploadEvents();
                }
            }
        }, 6);
    }

    /**
     * 保存一个事件。
     *
     * @param eventId 事件ID。
     * @param ext     扩展字段。
     */
    private void saveEvent(final String eventId, final String page, final JsonObject ext) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.timestamp = System.currentTimeMillis();
        event.eventId = eventId;
        event.page = page;
        event.ext = ext;
        SelronorLocation location = LocationManager.getInstance().getLastLocation();
        // A successful current fix is preferred; otherwise the last location cached as a "lat,lng"
        // string is used.
        if (location != null && location.getStatus() == SelronorLocation.LocationStatus.STATUS_SUCCESS) {
            event.latitude = location.getLatitude();
            event.longitude = location.getLongitude();
        } else {
            Query<String> lastLocationQuery = new Query<>(CacheManager.getInstance(), SelronorLocation.class.getName());
            String latestLocation = lastLocationQuery.get();
            if (!TextUtils.isEmpty(latestLocation)) {
                try {
                    // A value without a comma or with non-numeric parts throws here and is caught,
                    // leaving latitude and longitude as they were; e.g. "30.5,114.3" gives 30.5
                    // and 114.3.
                    event.latitude = Double.parseDouble(latestLocation.split(",")[0]);
                    event.longitude = Double.parseDouble(latestLocation.split(",")[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when no user_id has been saved in the "app" preferences.
        event.userId = getUserId();
        store.insert(event);
    }

    /**
     * 上传事件。
     */
    public void uploadEvents() {
        // 将最多 maxCachedEvents 条保存的事件上传。
        Gson gson = new Gson();
        // At most maxCachedEvents, 200, events go in one request; the rest wait for a later
        // upload.
        ArrayList<AnalyticsEvent> events = store.queryEvents(maxCachedEvents);
        Map<String, String> data = new HashMap<>();
        data.put("Items", gson.toJson(events));
        data.put("EquipmentModel", Build.MODEL);
        data.put("EquipmentId", DeviceUtil.getDeviceId(appContext));
        // Sent as 1 when getNetworkType returns 1 and as 2 for every other value.
        data.put("NetType", NetworkUtil.getNetworkType(appContext) == 1 ? 1 + "" : 2 + "");
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = NetworkUtil.getMacAddress();
            // A freshly read MAC is saved to device preferences; when none can be read, the last
            // saved one is used instead.
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = com.selronor.baselib.prefs.DevicePreferences.getMacAddress(appContext);
            } else {
                com.selronor.baselib.prefs.DevicePreferences.saveMacAddress(appContext, macAddress);
            }
        }
        if (!TextUtils.isEmpty(macAddress)) {
            data.put("Mac", macAddress);
        }
        String imei = AppUtil.getImei(appContext);
        if (!TextUtils.isEmpty(imei)) {
            data.put("Imei", imei);
        }
        try {
            getClient();
            String result = client.post(data);
            JSONObject json = new JSONObject(result);
            // A missing ErrorCode or a non-JSON reply throws and is caught below; then, as with a
            // negative code, the events stay stored and lastUploadTime is unchanged, so they are
            // sent again later.
            boolean success = json.getInt("ErrorCode") >= 0;
            if (success) {
                // Deletes exactly the batch that was sent, so events saved during the post remain.
                store.deleteEvents(events);
                lastUploadTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得客户端。
     *
     * @return 返回客户端。
     */
    private AnalyticsClient getClient() {
        // Built on first use with the baseUrl set at that moment; changing baseUrl later does not
        // affect the existing client.
        if (client == null) {
            client = new AnalyticsClient(baseUrl, appContext);
        }
        return client;
    }

    /**
     * 有网络时：{@link #forceFlag} 直接上报；{@link #checkTimeFlag} 如果当前时间和上次上报时间差大于5分钟，就上报日志；
     * 否则缓存事件达到 maxCachedEvents 条时上报。
     *
     * @return 是否应该上报。
     */
    private boolean shouldUpload(AnalyticsManagerOptions options) {
        boolean hasNetwork = NetworkUtil.isNetworkAvailable(appContext);
        if (!hasNetwork) {
            return false;
        }
        // Example: AnalyticsManagerCheckTime has value 2, so 2 & 1 is 0 (not forced) and 2 & 2 is
        // 2 (time check applies).
        boolean force = (options.value() & forceFlag) != 0;
        if (force) {
            return true;
        }
        // The window is 300000 ms; lastUploadTime starts at 0, so the first time-checked event
        // with network uploads at once.
        if ((options.value() & checkTimeFlag) != 0 && System.currentTimeMillis() - lastUploadTime > 5 * 60 * 1000) {
            return true;
        }
        // Otherwise the count threshold decides.
        return store.getCount() >= maxCachedEvents;
    }

    /**
     * 得到User_Id。
     *
     * @return 返回用户ID。
     */
    private String getUserId() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("app", Context.MODE_PRIVATE);
        return sharedPreferences.getString("user_id", null);
    }

    /**
     * 加载mac地址。
     */
    private void loadMacAddress() {
        // Reads the MAC through ThreadManager; a failure is only printed and leaves macAddress
        // empty for uploadEvents to retry.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    macAddress = NetworkUtil.getMacAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 6);
    }
}
