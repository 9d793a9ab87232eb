/*
 * Pins the rules of the app's utility classes: ping-output parsing, left-time formatting, typed
 * preferences, the secret and XOR coding the API uses, Twitter error extraction, the device cuid
 * and the add-time view's 30-second block. Each test calls the utilities directly, with no screen
 * built. The cuid tests first call VPNHeartBeatTestSupport.api() so the same test environment as
 * the screens is in place.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport;
import vpn.master.unblock.proxy.vpnmaster.widgets.VPNHeartBeatTextAddTime;

/** Rules of the app's utilities that its screens and VPN service rest on. */
@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pingSummaryAndLeftTimeFormat() {
        // Output with a reply and a statistics line gives whole milliseconds, 45; output with no
        // reply, or empty input, gives -1.
        assertEquals(45, VPNHeartBeatConstUtils.getPING("PING h (127.0.0.1) 56(84) bytes of data.64 bytes from h: icmp_seq=1 ttl=64 time=45.1 ms"
                + "--- h ping statistics ---3 packets transmitted, 3 received, 0% packet loss, time 2003msrtt min/avg/max/mdev = 40.2/45.6/50.3/4.1 ms"));
        assertEquals(-1, VPNHeartBeatConstUtils.getPING("--- h ping statistics ---3 packets transmitted, 0 received, 100% packet loss, time 2030ms"));
        assertEquals(-1, VPNHeartBeatConstUtils.getPING(""));
        // Seconds become HH:mm:ss with the fraction dropped: 3661.9 is 1 h 1 min 1 s. Hours go
        // past 24, so 100000 s is 27 h 46 min 40 s.
        assertEquals("00:00:00", VPNHeartBeatTimeUtils.getLeftTime(0f));
        assertEquals("01:01:01", VPNHeartBeatTimeUtils.getLeftTime(3661.9f));
        assertEquals("27:46:40", VPNHeartBeatTimeUtils.getLeftTime(100000));
    }

    @Test
    public void preferencesAreTypedByTheDefault() {
        VPNHeartBeatSPUtil sp = VPNHeartBeatSPUtil.getPreferences();
        // Each value keeps its own type, and get reads it by the type of the default passed in.
        sp.put(app, "lefttime", 12.5f);
        sp.put(app, "default_serverid", "3");
        sp.put(app, "n", 7);
        assertEquals(12.5f, (float) sp.get(app, "lefttime", 3600.f), 0);
        assertEquals("3", sp.get(app, "default_serverid", "-1"));
        assertEquals(7, sp.get(app, "n", 0));
        // A String default on a key holding an int returns the default instead of failing.
        assertEquals("x", sp.get(app, "n", "x"));
        // A key never written returns the default.
        assertEquals(3600.f, sp.get(app, "missing", 3600.f));
    }

    @Test
    public void secretAndXorRoundTrip() throws Exception {
        // "ab": 1*'a' % 121 = 97 ('a'), 97*'b' % 121 = 68 ('D'), then the nonce: md5("aD42").
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("aD42".getBytes(StandardCharsets.UTF_8))));
        // The int and String nonce overloads give the same secret.
        assertEquals(md5, VPNHeartBeatEnyUtils.getSecretStr("ab", 42));
        assertEquals(md5, VPNHeartBeatEnyUtils.getSecretStr("ab", "42"));
        String url = "ss://aes-256-cfb:pw@127.0.0.1:8388";
        // XOR with the same key undoes itself, so coding twice gives the input back.
        String coded = VPNHeartBeatEnyUtils.xorPass("5f2b", url);
        assertNotEquals(url, coded);
        assertEquals(url, VPNHeartBeatEnyUtils.xorPass("5f2b", coded));
        // An empty key leaves the text unchanged, and empty text stays empty.
        assertEquals(url, VPNHeartBeatEnyUtils.xorPass("", url));
        assertEquals("", VPNHeartBeatEnyUtils.xorPass("5f2b", ""));
    }

    @Test
    public void twitterErrorMessage() {
        // The error field is JSON held inside a string; the message of the first errors entry is
        // returned.
        assertEquals("m", VPNHeartBeatShareUtils.getTwitterError("{\"error\":\"{\\\"errors\\\":[{\\\"message\\\":\\\"m\\\"}]}\"}"));
        // An empty errors list or input that is not JSON gives null rather than an exception.
        assertNull(VPNHeartBeatShareUtils.getTwitterError("{\"error\":\"{\\\"errors\\\":[]}\"}"));
        assertNull(VPNHeartBeatShareUtils.getTwitterError("not json"));
    }

    @Test
    public void cuidStaysTheSame() throws Exception {
        VPNHeartBeatTestSupport.api();
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String cuid = VPNHeartBeatDeviceCuidUtil.getDeviceUuid(app);
        // The cuid is the name-based MD5 UUID of the ANDROID_ID's UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString(), cuid);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another");
        // Changing ANDROID_ID afterwards leaves the cuid as it was, so the first value is kept and
        // reused.
        assertEquals(cuid, VPNHeartBeatDeviceCuidUtil.getDeviceUuid(app));
    }

    @Test
    public void cuidWithoutAnAndroidId() throws Exception {
        VPNHeartBeatTestSupport.api();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String cuid = VPNHeartBeatDeviceCuidUtil.getDeviceUuid(app);
        // Without an ANDROID_ID a cuid is still made. Parsing it back with UUID.fromString and
        // comparing shows it is a canonical UUID string.
        assertEquals(cuid, UUID.fromString(cuid).toString());
    }

    @Test
    public void addTimeBlocksForThirtySeconds() {
        VPNHeartBeatTextAddTime view = new VPNHeartBeatTextAddTime(app);
        assertEquals(0, view.getTime());
        view.startBlock();
        // startBlock sets 30 seconds and saves the uptime at the start under "add_time".
        assertEquals(30, view.getTime());
        assertEquals(SystemClock.uptimeMillis(), (long) VPNHeartBeatSPUtil.getPreferences().get(app, "add_time", -1L));
        // 30 s minus the 12.5 s that have passed is 17.5, and the view shows 17.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12500));
        assertEquals(17, view.getTime());
    }
}
