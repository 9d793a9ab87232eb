/*
 * OkHttp interceptor that rewrites each outgoing request's URL to carry the installed app's
 * version name, then passes the rebuilt request down the chain.
 */
package vpn.master.unblock.proxy.vpnmaster.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;

/**
 * Adds the app's version name to every request as the query parameter "version"; the server
 * answers is_need_update from it.
 */
public class VPNHeartBeatCommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String version = "";
        try {
            // Any failure of the package lookup is swallowed, and the request still goes out with
            // the parameter, only with an empty value.
            version = VPNHeartBeatApp.getContext().getPackageManager().getPackageInfo(VPNHeartBeatApp.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // addQueryParameter appends rather than replaces, so a URL that already has a version
        // parameter ends up with two.
        HttpUrl url = request.url().newBuilder().addQueryParameter("version", version).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
