package vpn.master.unblock.proxy.vpnmaster.core;

import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSPUtil;

/**
 * The VPN service. Its state is static so the screens read and change it without binding.
 */
public class VPNHeartBeatLocalVpnService extends VpnService {

    public static float vpnheartbeat_leftTime;
    public static boolean vpnheartbeat_IsRunning;
    public static boolean vpnheartbeat_isConnected;
    public static String vpnheartbeat_ProxyUrl;
    public static boolean vpnheartbeat_isInited;

    private static final CopyOnWriteArrayList<onStatusChangedListener> vpnheartbeat_listeners = new CopyOnWriteArrayList<onStatusChangedListener>();
    private static final Handler vpnheartbeat_mainHandler = new Handler(Looper.getMainLooper());

    public interface onStatusChangedListener {
        void onStatusChanged(String status);

        void onLogReceived(String logString);

        void onToast(String msg);

        void onTimeChange(float time);

        void OnDisconect();

        void onNetworkSpeed(String speed);
    }

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        if (!vpnheartbeat_listeners.contains(listener)) {
            vpnheartbeat_listeners.add(listener);
        }
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        vpnheartbeat_listeners.remove(listener);
    }

    public static void setLeftTime(float time) {
        vpnheartbeat_leftTime = time;
        VPNHeartBeatSPUtil.getPreferences().put(VPNHeartBeatApp.getContext(), "lefttime", Float.valueOf(time));
        final float t = time;
        vpnheartbeat_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onStatusChangedListener l : vpnheartbeat_listeners) {
                    l.onTimeChange(t);
                }
            }
        });
    }

    public static float getLeftTime() {
        return vpnheartbeat_leftTime;
    }

    public static void setVpnheartbeat_IsRunning(boolean running) {
        vpnheartbeat_IsRunning = running;
    }

    public static void setIsConnect(boolean connected) {
        vpnheartbeat_isConnected = connected;
    }
}
