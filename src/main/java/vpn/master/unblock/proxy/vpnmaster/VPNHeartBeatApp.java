/*
 * Stores the application context in a static field when the process starts, then calls
 * VPNHeartBeatNetUtils.chooseServer. getContext returns null until onCreate has run.
 */
package vpn.master.unblock.proxy.vpnmaster;

import android.app.Application;
import android.content.Context;

import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatNetUtils;

/**
 * Keeps the application context for the utilities that have no Context of their own, and picks
 * the API server once at start.
 */
public class VPNHeartBeatApp extends Application {

    private static Context vpnheartbeat_context;

    @Override
    public void onCreate() {
        super.onCreate();
        vpnheartbeat_context = getApplicationContext();
        VPNHeartBeatNetUtils.chooseServer();
    }

    public static Context getContext() {
        return vpnheartbeat_context;
    }
}
