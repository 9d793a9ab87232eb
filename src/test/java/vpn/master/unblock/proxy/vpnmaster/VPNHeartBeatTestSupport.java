/*
 * Prepares each test's world. It starts one ss-server process and one VPNHeartBeatApiServer per
 * JVM, both on 127.0.0.1. On every api() call it then gives the device a fresh ANDROID_ID, nulls
 * or resets the app statics that outlive an Application, and points the app's API globals at the
 * local server. Tests call api() before building any screen, because it rewrites SERVER_BASE and
 * calls VPNHeartBeatApiFactory.reset(). waitFor drives Robolectric's main looper, so callbacks the
 * app posts can run while a condition is polled.
 */
package vpn.master.unblock.proxy.vpnmaster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import apistub.VPNHeartBeatApiServer;
import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatApiFactory;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatDeviceCuidUtil;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatNotificationSpeed;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSPUtil;

/**
 * Test and start-runner helper: Debian's ss-server and the API stand-in on 127.0.0.1 (once per
 * JVM), the app pointed at them (DNS too), a new device id each time (Robolectric leaves it
 * empty; a new one is a new user to the API stand-in), and the app's statics that outlive one
 * test's Application put back.
 */
public final class VPNHeartBeatTestSupport {

    public static final String SS_PASSWORD = "vpnheartbeat-test";
    public static final String SS_METHOD = "aes-256-cfb";
    /**
     * Stays 0 until a TCP connect to a newly started ss-server succeeds; while it is 0, the next
     * ssPort() call starts another process.
     */
    private static int vpnheartbeat_ssPort;
    private static VPNHeartBeatApiServer vpnheartbeat_api;
    private static int vpnheartbeat_apiPort;

    public static synchronized int ssPort() throws Exception {
        if (vpnheartbeat_ssPort == 0) {
            int port = freePort();
            final Process ss = new ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", String.valueOf(port),
                    "-k", SS_PASSWORD, "-m", SS_METHOD).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // No test stops ss-server, so the child process is killed when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(ss::destroy));
            // Polls up to 100 times, 50 ms apart, which is about 5 s. If ss-server never accepts,
            // the loop ends with the port still 0, and that 0 is returned.
            for (int i = 0; i < 100; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    vpnheartbeat_ssPort = port;
                    break;
                } catch (Exception e) {
                    Thread.sleep(50);
                }
            }
        }
        return vpnheartbeat_ssPort;
    }

    public static synchronized VPNHeartBeatApiServer api() throws Exception {
        if (vpnheartbeat_api == null) {
            // Gets the ss-server port first, so the API server hands out URLs that lead to the
            // local ss-server.
            vpnheartbeat_api = new VPNHeartBeatApiServer("127.0.0.1", ssPort(), SS_PASSWORD, SS_METHOD);
            // Port 0 lets the OS choose a port; the one returned is used to build SERVER_BASE
            // below.
            vpnheartbeat_apiPort = vpnheartbeat_api.start(0);
        }
        // A hex nanoTime string gives every call its own ANDROID_ID, so the API server's counts
        // and left time start afresh for each test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        // Sets the cached non-final object statics of these utilities to null, so they rebuild
        // against the current Application.
        clearStatics(VPNHeartBeatSPUtil.class);
        clearStatics(VPNHeartBeatDeviceCuidUtil.class);
        clearStatics(VPNHeartBeatNotificationSpeed.class);
        VPNHeartBeatLocalVpnService.vpnheartbeat_isInited = false;
        VPNHeartBeatLocalVpnService.vpnheartbeat_IsRunning = false;
        VPNHeartBeatLocalVpnService.vpnheartbeat_isConnected = false;
        VPNHeartBeatLocalVpnService.vpnheartbeat_ProxyUrl = "";
        VPNHeartBeatLocalVpnService.vpnheartbeat_DnsServer = "127.0.0.1";
        // Empties every static collection of the service, whatever its name, so entries from an
        // earlier test cannot reach the next one.
        for (Field f : VPNHeartBeatLocalVpnService.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && Collection.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                ((Collection<?>) f.get(null)).clear();
            }
        }
        // The IP variants are set to the same local values, so none of the app's base addresses
        // leads off 127.0.0.1.
        VPNHeartBeatAppGlobal.SERVER_BASE = "http://127.0.0.1:" + vpnheartbeat_apiPort + "/newapp/";
        VPNHeartBeatAppGlobal.SERVER_BASE_IP_ADDRESS = VPNHeartBeatAppGlobal.SERVER_BASE;
        VPNHeartBeatAppGlobal.SERVER_BASE_IP = "127.0.0.1";
        // Follows the SERVER_BASE change; the tests that move SERVER_BASE elsewhere call reset()
        // the same way.
        VPNHeartBeatApiFactory.reset();
        return vpnheartbeat_api;
    }

    public static String cuid() {
        return VPNHeartBeatDeviceCuidUtil.getDeviceUuid(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, 50 ms of its time a round, until cond holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        // The deadline is real wall-clock time, 20 000 ms from now, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round advances the looper clock by 50 ms, so delayed posts and timers in the
            // app fire. The 20 ms real sleep below gives background threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            Thread.sleep(20);
        }
    }

    public static int freePort() throws Exception {
        // Port 0 asks the OS for an unused port. The socket is closed on return, so the caller
        // binds that port afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void clearStatics(Class<?> type) throws Exception {
        for (Field f : type.getDeclaredFields()) {
            // Static finals are skipped because Field.set refuses them, and primitives are skipped
            // because they cannot take null.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }
}
