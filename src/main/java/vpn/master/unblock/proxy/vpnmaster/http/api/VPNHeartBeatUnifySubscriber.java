/*
 * Base subscriber whose onError gathers the server base address and, while the VPN is connected,
 * the proxy URL into a Bundle; subclasses call super.onError before their own logging.
 */
package vpn.master.unblock.proxy.vpnmaster.http.api;

import android.os.Bundle;

import rx.Subscriber;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatAppGlobal;
import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;

public abstract class VPNHeartBeatUnifySubscriber<T> extends Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        // Any throwable here is caught and ignored, so onError never throws back into RxJava.
        try {
            Bundle parameters = new Bundle();
            parameters.putString("server_address", VPNHeartBeatAppGlobal.SERVER_BASE);

            if (VPNHeartBeatLocalVpnService.vpnheartbeat_isConnected) {
                parameters.putString("connect_url",VPNHeartBeatLocalVpnService.vpnheartbeat_ProxyUrl);

            }
        } catch (Throwable ex) {

        }
    }

}
