/*
 * Runs the welcome screen against the local API server and checks what it passes on: a started
 * main-screen intent carrying the server's VPNHeartBeatSsUrl under "welTomain", and a welcome
 * screen that is finishing. welcomeHandsOn does that shared part. The tests then build the main
 * screen from that intent, point the server bases at closed ports to force failures, or fake a
 * denied network operator. SERVER_BASE and SERVER_BASE_IP_ADDRESS are static and changed in place,
 * and each change is followed by VPNHeartBeatApiFactory.reset() before the next welcome screen is
 * built.
 */
package vpn.master.unblock.proxy.vpnmaster.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatAppGlobal;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport;
import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatApiFactory;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatSsUrl;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSPUtil;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatTimeUtils;

/** Start: welcome screen -> API server -> main screen set up with the server's data. */
@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatWelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        VPNHeartBeatTestSupport.api();
    }

    private Intent welcomeHandsOn() throws Exception {
        VPNHeartBeatWelcomeActivity welcome = Robolectric.buildActivity(VPNHeartBeatWelcomeActivity.class).setup().get();
        // The intent is started only after the server replies. peek leaves it queued, so the loop
        // waits for it and the next line then takes it.
        VPNHeartBeatTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The welcome screen finishes itself once it has started the main screen.
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VPNHeartBeatMainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(PopupWindow popup, int id) {
        // Text of the view with this id inside a popup's content view.
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void startOpensMainWithTheServersData() throws Exception {
        Intent next = welcomeHandsOn();
        VPNHeartBeatSsUrl data = (VPNHeartBeatSsUrl) next.getSerializableExtra("welTomain");
        // The local server reports is_new_user 1 only on a cuid's first getssUrl, so this expects
        // a cuid the server has not yet seen.
        assertEquals(1, data.getIs_new_user());

        VPNHeartBeatMainActivity main = Robolectric.buildActivity(VPNHeartBeatMainActivity.class, next).setup().get();
        // Waits for both the service init and the app's connected flag, since neither is set
        // synchronously by setup().
        VPNHeartBeatTestSupport.waitFor(() -> VPNHeartBeatLocalVpnService.vpnheartbeat_isInited && VPNHeartBeatAppGlobal.isConnected);
        assertEquals(data.getAddress_name(), ((TextView) main.findViewById(R.id.item_text_address)).getText().toString());
        assertEquals("ss://" + VPNHeartBeatTestSupport.SS_METHOD + ":" + VPNHeartBeatTestSupport.SS_PASSWORD + "@127.0.0.1:" + VPNHeartBeatTestSupport.ssPort(),
                VPNHeartBeatLocalVpnService.vpnheartbeat_ProxyUrl);
        assertEquals(VPNHeartBeatTimeUtils.getLeftTime(data.getLeft_time()), ((TextView) main.findViewById(R.id.timetext)).getText().toString());
        // The reply's server id is saved as the default; "-1" would mean nothing was saved.
        assertEquals(data.getServer_id(), VPNHeartBeatSPUtil.getPreferences().get(app, "default_serverid", "-1"));
        // A popup containing vpnheartbeat_popup_anima must have been shown.
        assertNotNull(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vpnheartbeat_popup_anima));
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedRequestsRetryTheFallbackThenOpenMainAnyway() throws Exception {
        // Kept so the test can check that the primary base is restored after the fallback.
        String api = VPNHeartBeatAppGlobal.SERVER_BASE;
        // A free port has no listener, so requests to it fail.
        String closed = "http://127.0.0.1:" + VPNHeartBeatTestSupport.freePort() + "/newapp/";
        VPNHeartBeatAppGlobal.SERVER_BASE = closed;
        VPNHeartBeatApiFactory.reset();
        VPNHeartBeatSsUrl data = (VPNHeartBeatSsUrl) welcomeHandsOn().getSerializableExtra("welTomain");
        // With only the primary base closed, the data still has a proxy URL, so the request got
        // through on the other base.
        assertNotNull(data.getSsUrl());
        // After the fallback, SERVER_BASE is back to its original value.
        assertEquals(api, VPNHeartBeatAppGlobal.SERVER_BASE);

        VPNHeartBeatAppGlobal.SERVER_BASE = closed;
        VPNHeartBeatAppGlobal.SERVER_BASE_IP_ADDRESS = closed;
        VPNHeartBeatApiFactory.reset();
        // With both bases closed the main screen still opens, and its data has no proxy URL.
        data = (VPNHeartBeatSsUrl) welcomeHandsOn().getSerializableExtra("welTomain");
        assertNull(data.getSsUrl());
    }

    @Test
    public void deniedRegionGetsTheDenyPopupAndNoMain() throws Exception {
        // The operator code begins with 460, the country code the local server refuses in
        // getssUrl.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46001");
        Robolectric.buildActivity(VPNHeartBeatWelcomeActivity.class).setup();
        VPNHeartBeatTestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        assertEquals(app.getString(R.string.deny_tip), text(shadowOf(app).getLatestPopupWindow(), R.id.vpnheartbeat_textView));
        assertEquals(app.getString(R.string.deny_tip_button), text(shadowOf(app).getLatestPopupWindow(), R.id.vpnheartbeat_textView2));
        // Null: no screen was started, main included.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
