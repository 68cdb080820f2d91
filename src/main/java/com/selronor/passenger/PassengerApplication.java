/*
 * Application object for the passenger app. On creation it stores itself as a static instance and
 * initializes the shared context. It then compares the current process name with the package name
 * to choose between a light push-config setup and a full SDK setup. In the main process, initSdk
 * runs in this order: the base library, the push config, Tencent push registration, Baidu map
 * init, the Weibo SDK install, and city and province data loading. The class also registers itself
 * for activity lifecycle callbacks, so each created activity is added to ActivityStack and removed
 * when destroyed.
 */
package com.selronor.passenger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.lljjcoder.style.citylist.utils.CityListLoader;
import com.selronor.baselib.BaseLibrary;
import com.selronor.baselib.log.StringUtils;
import com.selronor.baselib.util.ProcessUtils;
import com.selronor.baselib.util.PushConfig;
import com.selronor.commonlibrary.CommonLibrary;
import com.selronor.passenger.activitys.LauncherActivity;
import com.selronor.passenger.activitys.MainActivity;
import com.selronor.passenger.util.AppContext;
import com.selronor.passenger.xgpush.PassengerReceiver;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class PassengerApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static PassengerApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        // The name is looked up by this process's pid. A null name falls to the else branch, so
        // the full SDK setup runs in that case.
        String processName = ProcessUtils.getProcessName(this, android.os.Process.myPid());
        StringUtils.log(processName);

        // Secondary processes only get the app config; the main process initializes all SDKs
        if (null != processName && !processName.equals(getPackageName())) {
            initAppConfig();
        } else {
            initSdk(this);
        }
        // Registered after either branch, so activity tracking also works in secondary processes.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every created activity goes onto ActivityStack, which is what ActivityStack.finishAll in
        // MainActivity relies on to close the app.
        ActivityStack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing on destroy keeps the stack from holding activities that are already gone.
        ActivityStack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    protected void initSdk(Application context) {
        // The base library comes first, with its debug mode taken from CommonLibrary.isDebug().
        BaseLibrary.init(context, CommonLibrary.isDebug());
        // initAppConfig also runs here, so the main process gets the same push config as secondary
        // processes before initPush registers with Tencent push.
        initAppConfig();
        initPush();
        SDKInitializer.initialize(context);
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.weibo.com",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,"
                        + "invitation_write"));
        // Both the city list and the province list are loaded once per main-process start.
        CityListLoader.getInstance().loadCityData(this);
        CityListLoader.getInstance().loadProData(this);

    }

    private void initAppConfig() {
        PushConfig.setEnabled(true);

        PushConfig.setType(0);

        PushConfig.setDebug(false);

        // Hands PushConfig the MainActivity and LauncherActivity classes. LauncherActivity is the
        // one that reads clicked-notification data.
        PushConfig.init(this, MainActivity.class, LauncherActivity.class);
    }

    private void initPush() {
        Context context = getApplicationContext();
        XGPushConfig.enableDebug(this, CommonLibrary.isDebug());
        // Registers the device with Tencent push, then starts PassengerReceiver through the
        // application context.
        XGPushManager.registerPush(this);
        context.startService(new Intent(context, PassengerReceiver.class));
    }


}
