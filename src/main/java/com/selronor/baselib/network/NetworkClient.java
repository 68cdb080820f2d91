package com.selronor.baselib.network;

import android.content.Context;
import android.text.TextUtils;

import com.selronor.baselib.util.Utils;
import com.selronor.commonlibrary.account.AccountStore;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app (one for each application context that {@code BaseLibrary.init}
 * was given). Its base URL is the app's string resource {@code base_url}; every
 * request carries the saved login token in the header {@code token} (none before login).
 */
public class NetworkClient {
    private static NetworkClient instance;

    private final Context context;
    private final Retrofit retrofit;

    private NetworkClient(Context context) {
        this.context = context;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String token = AccountStore.getToken(context);
                    if (!TextUtils.isEmpty(token)) {
                        request = request.newBuilder().header("token", token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        int baseUrlId = context.getResources().getIdentifier("base_url", "string", context.getPackageName());
        retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(baseUrlId))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized NetworkClient getInstance() {
        if (instance == null || instance.context != Utils.getContext()) {
            instance = new NetworkClient(Utils.getContext());
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public <T> T get(Class<T> service) {
        return create(service);
    }
}
