/*
 * Hands out one cached Retrofit proxy of VPNHeartBeatSSController, built from
 * VPNHeartBeatRetrofitManager.
 */
package vpn.master.unblock.proxy.vpnmaster.http;

import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatSSController;

public class VPNHeartBeatApiFactory {

    protected static final Object monitor = new Object();
    private static VPNHeartBeatSSController ssController;

    public static VPNHeartBeatSSController getSSController() {
        if (ssController == null) {
            synchronized (monitor) {
                ssController = VPNHeartBeatRetrofitManager.getInstance().create(VPNHeartBeatSSController.class);
            }
        }
        return ssController;
    }

    /**
     * Clears both caches so the next getSSController call builds a new Retrofit that reads
     * VPNHeartBeatAppGlobal.SERVER_BASE again.
     */
    public static void reset() {
        ssController = null;
        VPNHeartBeatRetrofitManager.reset();
    }
}
