/*
 * onStartCommand starts a worker thread. That thread parses the proxy URL, starts the local TCP
 * proxy, sets up a TUN that routes all IPv4 into the app, and feeds each packet to
 * VPNHeartBeatTunHandler. Once the TUN is up, the main thread starts the speed notification and a
 * one-second countdown of the left time. Reaching zero, an error, or
 * setVpnheartbeat_IsRunning(false) all end in stopVpn.
 */
package vpn.master.unblock.proxy.vpnmaster.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.CopyOnWriteArrayList;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatSSHttpUtil;
import vpn.master.unblock.proxy.vpnmaster.tunnel.VPNHeartBeatShadowsocksConfig;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatNotificationSpeed;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSPUtil;

/**
 * The VPN: carries every IPv4 packet through the Shadowsocks server of vpnheartbeat_ProxyUrl
 * while the left time lasts. Its state is static so the screens read and change it without
 * binding; listeners hear of it on the main thread.
 */
public class VPNHeartBeatLocalVpnService extends VpnService implements Runnable {

    /**
     * Seconds left; the countdown removes one each second and stops the VPN at zero or below.
     */
    public static float vpnheartbeat_leftTime;
    public static boolean vpnheartbeat_IsRunning;
    public static boolean vpnheartbeat_isConnected;
    public static String vpnheartbeat_ProxyUrl;
    public static boolean vpnheartbeat_isInited;

    /** Where DNS queries are asked (over TCP through the tunnel). Runs and tests set 127.0.0.1. */
    public static String vpnheartbeat_DnsServer = "8.8.8.8";
    public static int vpnheartbeat_DnsPort = 53;

    private static final String VPN_ADDRESS = "10.8.0.2";
    // The TUN's DNS address; every query to port 53 goes to vpnheartbeat_DnsServer instead.
    private static final String VPN_DNS = "10.8.0.1";

    private static final int STATUS = 0, LOG = 1, TOAST = 2, TIME = 3, DISCONNECT = 4, SPEED = 5;

    /**
     * Copy-on-write, so listeners can be added or removed on any thread, even while tell is
     * walking the list.
     */
    private static final CopyOnWriteArrayList<onStatusChangedListener> vpnheartbeat_listeners = new CopyOnWriteArrayList<onStatusChangedListener>();
    private static VPNHeartBeatLocalVpnService vpnheartbeat_instance;

    /**
     * Volatile because the TUN thread loops on it while stopVpn clears it on another thread.
     */
    private volatile boolean vpnheartbeat_running;
    private ParcelFileDescriptor vpnheartbeat_tun;
    private VPNHeartBeatTcpProxy vpnheartbeat_proxy;
    private final Handler vpnheartbeat_handler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main thread. Starting from 3 it sets 2, then 1, then 0; at 0 it stops the VPN
     * instead of posting again.
     */
    private final Runnable vpnheartbeat_tick = new Runnable() {
        @Override
        public void run() {
            setLeftTime(vpnheartbeat_leftTime - 1);
            if (vpnheartbeat_leftTime <= 0) {
                stopVpn();
            } else {
                vpnheartbeat_handler.postDelayed(this, 1000);
            }
        }
    };

    public interface onStatusChangedListener {
        void onStatusChanged(String status);

        void onLogReceived(String logString);

        void onToast(String msg);

        void onTimeChange(float time);

        void OnDisconect();

        void onNetworkSpeed(String speed);
    }

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        vpnheartbeat_listeners.addIfAbsent(listener);
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        vpnheartbeat_listeners.remove(listener);
    }

    /**
     * Always posts, even when called on the main thread, so listeners hear in posting order one
     * looper turn later. time is used only by TIME; SPEED and any unknown kind go to
     * onNetworkSpeed.
     */
    private static void tell(final int what, final String text, final float time) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (onStatusChangedListener l : vpnheartbeat_listeners) {
                    switch (what) {
                        case STATUS: l.onStatusChanged(text); break;
                        case LOG: l.onLogReceived(text); break;
                        case TOAST: l.onToast(text); break;
                        case TIME: l.onTimeChange(time); break;
                        case DISCONNECT: l.OnDisconect(); break;
                        default: l.onNetworkSpeed(text); break;
                    }
                }
            }
        });
    }

    /** Sets the left time in seconds, stores it as "lefttime" and tells the listeners. */
    public static void setLeftTime(float time) {
        vpnheartbeat_leftTime = time;
        // Written on every tick, so the stored value follows the countdown second by second.
        VPNHeartBeatSPUtil.getPreferences().put(VPNHeartBeatApp.getContext(), "lefttime", time);
        tell(TIME, null, time);
    }

    public static float getLeftTime() {
        return vpnheartbeat_leftTime;
    }

    /** false also stops a running VPN. */
    public static void setVpnheartbeat_IsRunning(boolean running) {
        vpnheartbeat_IsRunning = running;
        // The instance is null while no VPN runs, so false then only clears the flag.
        if (!running && vpnheartbeat_instance != null) {
            vpnheartbeat_instance.stopVpn();
        }
    }

    public static void setIsConnect(boolean connected) {
        vpnheartbeat_isConnected = connected;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        vpnheartbeat_instance = this;
        // Set before the thread starts, so a stopVpn that arrives early makes run return at its
        // synchronized check.
        vpnheartbeat_running = true;
        vpnheartbeat_IsRunning = true;
        tell(STATUS, "connecting", 0);
        new Thread(this, "VPNHeartBeatVpn").start();
        return START_NOT_STICKY;
    }

    /** Connects, then reads the TUN until the VPN stops. */
    @Override
    public void run() {
        VPNHeartBeatTunHandler packets;
        try {
            VPNHeartBeatShadowsocksConfig config = VPNHeartBeatShadowsocksConfig.parse(vpnheartbeat_ProxyUrl);
            // stopVpn holds the same lock, so it runs either before setup, and run then returns,
            // or after the proxy and TUN fields are set, where it can close them.
            synchronized (this) {
                if (!vpnheartbeat_running) {
                    return;
                }
                vpnheartbeat_proxy = new VPNHeartBeatTcpProxy(this, config);
                vpnheartbeat_proxy.start();
                InetAddress address = InetAddress.getByName(VPN_ADDRESS);
                vpnheartbeat_tun = new Builder()
                        .addAddress(address, 32)
                        .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                        .addDnsServer(InetAddress.getByName(VPN_DNS))
                        .establish();
                // establish gives null when the app is not, or no longer, the prepared VPN; the
                // throw sends this into the failure path below.
                if (vpnheartbeat_tun == null) {
                    throw new IOException("the VPN interface could not be had");
                }
                packets = new VPNHeartBeatTunHandler(this, config, vpnheartbeat_proxy, address, new FileOutputStream(vpnheartbeat_tun.getFileDescriptor()));
                setIsConnect(true);
            }
            vpnheartbeat_handler.post(new Runnable() {
                @Override
                public void run() {
                    connected();
                }
            });
            // The TUN is non-blocking: nothing to read gives 0 (or -1), and the loop waits a little.
            FileInputStream in = new FileInputStream(vpnheartbeat_tun.getFileDescriptor());
            // One buffer is reused for every read, so the handler must finish with a packet before
            // the next read overwrites it.
            byte[] packet = new byte[32767];
            while (vpnheartbeat_running) {
                int n = in.read(packet);
                if (n > 0) {
                    packets.onPacket(packet, n);
                } else {
                    Thread.sleep(20);
                }
            }
        } catch (Exception e) {
            // After stopVpn, failures caused by the closed TUN or proxy are expected and are not
            // reported.
            if (vpnheartbeat_running) {
                tell(LOG, "VPN error: " + e, 0);
                tell(TOAST, "Connection failed: " + e.getMessage(), 0);
                stopVpn();
            }
        }
    }

    /** On the main thread once the TUN is up. */
    private void connected() {
        // stopVpn may have run between the post and this call.
        if (!vpnheartbeat_running) {
            return;
        }
        tell(STATUS, "connected", 0);
        tell(LOG, "connected", 0);
        VPNHeartBeatSSHttpUtil.vpnConnectVoid(this);
        VPNHeartBeatNotificationSpeed speed = VPNHeartBeatNotificationSpeed.getInstance();
        speed.setOnNetworkSpeedListener(new VPNHeartBeatNotificationSpeed.OnNetworkSpeedListener() {
            @Override
            public void onNetworkSpeed(String text) {
                tell(SPEED, text, 0);
            }
        });
        speed.showNotification(this);
        speed.startShowNetSpeed();
        vpnheartbeat_handler.postDelayed(vpnheartbeat_tick, 1000);
    }

    /** Closes everything, clears the flags, tells the listeners and ends the service. */
    private synchronized void stopVpn() {
        // Only the first call acts; later calls from onDestroy, the tick or the setter return
        // here.
        if (!vpnheartbeat_running) {
            return;
        }
        vpnheartbeat_running = false;
        vpnheartbeat_handler.removeCallbacks(vpnheartbeat_tick);
        if (vpnheartbeat_proxy != null) {
            vpnheartbeat_proxy.close();
        }
        try {
            if (vpnheartbeat_tun != null) {
                vpnheartbeat_tun.close();
            }
        } catch (IOException ignored) {
        }
        VPNHeartBeatNotificationSpeed.getInstance().cancelNotification();
        vpnheartbeat_IsRunning = false;
        vpnheartbeat_isConnected = false;
        if (vpnheartbeat_instance == this) {
            vpnheartbeat_instance = null;
        }
        tell(STATUS, "disconnected", 0);
        tell(DISCONNECT, null, 0);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopVpn();
        super.onDestroy();
    }
}
