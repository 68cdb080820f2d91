/*
 * Fetches the newest version name from the server on an I/O thread and switches to the main
 * thread. It then shows a toast with the server's error message, a new-version notice, or an
 * up-to-date notice. A network error shows a failure toast instead.
 */
package com.selronor.commonlibrary;

import android.content.Context;
import android.widget.Toast;

import com.selronor.baselib.network.BaseResponse;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.baselib.util.AppUtil;
import com.selronor.baselib.util.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;

/**
 * Asks the server for the newest version name and tells the user whether it is newer than the
 * installed one.
 */
public class UpdateManager {

    /**
     * Retrofit resolves the relative path app/version against the base URL of NetworkClient.
     */
    interface VersionApi {
        @GET("app/version")
        Observable<BaseResponse<String>> getVersion();
    }

    public static void checkUpdate() {
        // The context is read once here and captured by both callbacks, because they run later on
        // the main thread.
        Context context = Utils.getContext();
        NetworkClient.getInstance().create(VersionApi.class).getVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> showResult(context, response),
                        e -> Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show());
    }

    private static void showResult(Context context, BaseResponse<String> response) {
        String text;
        // When the server's code is not 0, its message is shown as it is, and the versions are not
        // compared.
        if (!response.isSuccess()) {
            text = response.message;
        } else if (isNewer(response.data, AppUtil.getVersionName(context))) {
            text = "发现新版本 v" + response.data;
        } else {
            text = "当前已是最新版本";
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares dotted version names part by part as numbers: 1.10.0 is newer than 1.9.2.
     */
    static boolean isNewer(String version, String current) {
        // The dot is escaped because split takes a regular expression.
        String[] versionParts = version.split("\\.");
        String[] currentParts = current.split("\\.");
        // Missing parts count as 0, so 1.2 equals 1.2.0. For 1.10.0 against 1.9.2, part 0 is 1 on
        // both sides, and part 1 gives 10 > 9, so the result is true.
        for (int i = 0; i < Math.max(versionParts.length, currentParts.length); i++) {
            // A part that is not a plain integer makes Integer.parseInt throw
            // NumberFormatException.
            int versionPart = i < versionParts.length ? Integer.parseInt(versionParts[i]) : 0;
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            if (versionPart != currentPart) {
                return versionPart > currentPart;
            }
        }
        // Equal versions are not newer.
        return false;
    }
}
