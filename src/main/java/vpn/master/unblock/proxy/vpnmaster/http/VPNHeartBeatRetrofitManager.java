/*
 * Builds and caches the Retrofit client for the app's server. The constructor combines an OkHttp
 * client, a lenient Gson converter and an RxJava call adapter, and stores the result in a static
 * field that create uses to make API proxies. reset drops only the manager instance, so the cached
 * Gson survives it.
 */
package vpn.master.unblock.proxy.vpnmaster.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatAppGlobal;
import vpn.master.unblock.proxy.vpnmaster.gson.VPNHeartBeatConverterFactory;

public class VPNHeartBeatRetrofitManager {


    private static VPNHeartBeatRetrofitManager instance;

    /**
     * Static, so it holds whichever Retrofit the latest constructor call built.
     */
    private static Retrofit retrofit;

    private static String cookie = "";

    private static Gson mGson;

    private VPNHeartBeatRetrofitManager() {
        retrofit = new Retrofit.Builder()
                .baseUrl(VPNHeartBeatAppGlobal.SERVER_BASE)
                .client(httpClient())
                .addConverterFactory(VPNHeartBeatConverterFactory.create(gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static void reset() {
        instance = null;
    }

    public static VPNHeartBeatRetrofitManager getInstance() {
        if (instance == null) {
            synchronized (VPNHeartBeatRetrofitManager.class) {
                instance = new VPNHeartBeatRetrofitManager();
            }
        }

        return instance;
    }

    public <T> T create(final Class<T> service) {
        return retrofit.create(service);
    }

    private static OkHttpClient httpClient() {

        // Connecting times out after 15 seconds, reading and writing after 20; failed connections
        // are retried, and VPNHeartBeatCommonInterceptor is added to every request.
        return new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new VPNHeartBeatCommonInterceptor())
                .build();

    }

    public static Gson gson() {
        if (mGson == null) {
            synchronized (VPNHeartBeatRetrofitManager.class) {
                // Lenient, so the JsonReader accepts server JSON that is not strictly well formed.
                mGson = new GsonBuilder().setLenient().create();
            }
        }
        return mGson;
    }

}
