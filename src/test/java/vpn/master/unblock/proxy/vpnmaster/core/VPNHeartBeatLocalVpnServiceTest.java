/*
 * Exercises VPNHeartBeatLocalVpnService through the main activity's connect toggle under
 * Robolectric. setUp fetches an SS URL from the API server and opens VPNHeartBeatMainActivity with
 * it as the welTomain extra. Robolectric records started services but does not run them, so each
 * test takes the recorded intent and runs the service with
 * buildService(...).create().startCommand. Outcomes are read from the service's public statics,
 * Robolectric shadows, and the API server's per-cuid call counts.
 */
package vpn.master.unblock.proxy.vpnmaster.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import apistub.VPNHeartBeatApiServer;
import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatSSHttpUtil;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatSsUrl;
import vpn.master.unblock.proxy.vpnmaster.ui.VPNHeartBeatLuckyActivity;
import vpn.master.unblock.proxy.vpnmaster.ui.VPNHeartBeatMainActivity;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatNotificationSpeed;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSPUtil;

/** Connect and disconnect from the main screen's toggle, the service run as started. */
@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatLocalVpnServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    VPNHeartBeatApiServer api;
    VPNHeartBeatMainActivity main;
    ToggleButton toggle;

    @Before
    public void setUp() throws Exception {
        api = VPNHeartBeatTestSupport.api();
        AtomicReference<VPNHeartBeatSsUrl> ssUrl = new AtomicReference<>();
        // getSSUrl completes asynchronously. Its data is stored in the reference, and waitFor runs
        // the looper until it arrives.
        VPNHeartBeatSSHttpUtil.getSSUrl(app).subscribe(r -> ssUrl.set(r.data));
        VPNHeartBeatTestSupport.waitFor(() -> ssUrl.get() != null);
        main = Robolectric.buildActivity(VPNHeartBeatMainActivity.class, new Intent().putExtra("welTomain", ssUrl.get())).setup().get();
        toggle = main.findViewById(R.id.condisstate);
    }

    /** Taps the toggle on and runs the service it starts. */
    VPNHeartBeatLocalVpnService connect() {
        // This only starts the service directly when VpnService.prepare needs no consent, that is,
        // when the prepare result is null.
        toggle.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        // Calls onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(VPNHeartBeatLocalVpnService.class, start).create().startCommand(0, 1).get();
    }

    int count(String endpoint) {
        return api.count(VPNHeartBeatTestSupport.cuid(), endpoint);
    }

    @Test
    public void connectsCountsDownAndDisconnects() throws Exception {
        // A non-null prepare result makes the toggle ask for consent first. The intent's action is
        // only a label.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        // Counts are taken before connecting, so the waits below look for exactly one new report
        // of each kind.
        int reports = count("addNewConnectSuccessTimes"), reduces = count("reduceTime");
        toggle.performClick();
        // Replying RESULT_OK to the consent activity is what lets the main activity start the
        // service.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent start = shadowOf(app).getNextStartedService();
        VPNHeartBeatLocalVpnService service = Robolectric.buildService(VPNHeartBeatLocalVpnService.class, start).create().startCommand(0, 1).get();
        // Connected means three things here: the service flag is set, the toggle shows on, and
        // exactly one connect-success report has reached the API server.
        VPNHeartBeatTestSupport.waitFor(() -> VPNHeartBeatLocalVpnService.vpnheartbeat_isConnected && toggle.isChecked()
                && count("addNewConnectSuccessTimes") == reports + 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // leftTime is a float of seconds that counts down while connected. Waiting for a drop of 2
        // shows that the countdown runs on the looper clock.
        float first = VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime;
        VPNHeartBeatTestSupport.waitFor(() -> VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime <= first - 2);
        // The saved lefttime preference must equal the live value; the default of -1 only comes
        // back if nothing was saved.
        assertEquals(VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime, (float) VPNHeartBeatSPUtil.getPreferences().get(app, "lefttime", -1f), 0);

        // A second tap on the same toggle disconnects.
        toggle.performClick();
        // OnDisconect reports the left time.
        VPNHeartBeatTestSupport.waitFor(() -> count("reduceTime") == reduces + 1);
        assertFalse(VPNHeartBeatLocalVpnService.vpnheartbeat_IsRunning || VPNHeartBeatLocalVpnService.vpnheartbeat_isConnected);
        // The service must both stop itself and leave the foreground.
        assertTrue(shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped());
        // The DISCONNECT notification stays up after the service leaves the foreground.
        Notification left = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(VPNHeartBeatNotificationSpeed.ID_SPEED);
        assertEquals("DISCONNECT", shadowOf(left).getContentText());
    }

    @Test
    public void consentCancelledOrBadUrlLeavesItOff() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        toggle.performClick();
        // A cancelled consent starts no service and turns the toggle back off.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(toggle.isChecked());

        // A null prepare result means consent is already held, so connect() can start the service
        // on the tap.
        ShadowVpnService.setPrepareResult(null);
        // This URL has no port, a form that VPNHeartBeatShadowsocksConfig.parse rejects, so the
        // service stops itself and shows the failure toast.
        VPNHeartBeatLocalVpnService.vpnheartbeat_ProxyUrl = "ss://aes-256-cfb:pw@127.0.0.1";
        VPNHeartBeatLocalVpnService service = connect();
        VPNHeartBeatTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf() && ShadowToast.showedToast("Connection failed: bad Shadowsocks URL"));
        assertFalse(VPNHeartBeatLocalVpnService.vpnheartbeat_IsRunning || toggle.isChecked());
    }

    @Test
    public void runningOutOfTimeStopsAndShowsThePopup() throws Exception {
        // With 1 s left, the first countdown tick empties the time.
        VPNHeartBeatLocalVpnService.setLeftTime(1);
        VPNHeartBeatLocalVpnService service = connect();
        VPNHeartBeatTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The time ends at exactly 0 and does not go below it.
        assertEquals(0, VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime, 0);
        assertFalse(VPNHeartBeatLocalVpnService.vpnheartbeat_IsRunning);
        // The run-out popup is posted, so the looper is driven until it appears.
        VPNHeartBeatTestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        TextView text = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vpnheartbeat_textView);
        assertEquals(app.getString(R.string.run_out), text.getText().toString());
        // Its button opens the lucky draw.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vpnheartbeat_textView2).performClick();
        assertEquals(VPNHeartBeatLuckyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
