/*
 * Drives the main screen under Robolectric against the local API server from
 * VPNHeartBeatTestSupport, tapping its buttons and checking the intents, toasts, popups and
 * VPN-service fields that follow. Most tests start from openMain, which fetches a real getssUrl
 * reply, passes its data in the "welTomain" extra as the welcome screen would, and waits until the
 * service reports itself inited. The service state sits in static fields, so each test sets the
 * flags it depends on. Replies come back asynchronously, so every check on their effects goes
 * through waitFor instead of reading right after the click.
 */
package vpn.master.unblock.proxy.vpnmaster.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport;
import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatBaseAppResponse;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatSSHttpUtil;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatSsUrl;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSPUtil;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatTimeUtils;

/** The main screen's buttons, as a user taps them, and its offline start. */
@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Called first so the local API server exists before any screen makes a request; the
        // returned handle is not needed here.
        VPNHeartBeatTestSupport.api();
    }

    /** The main screen as the welcome screen hands it on, with the API server's reply. */
    static ActivityController<VPNHeartBeatMainActivity> openMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda store the reply, since a captured local variable
        // would have to be effectively final.
        final VPNHeartBeatBaseAppResponse<VPNHeartBeatSsUrl>[] reply = new VPNHeartBeatBaseAppResponse[1];
        VPNHeartBeatSSHttpUtil.getSSUrl(app).subscribe(r -> reply[0] = r);
        // The subscription may complete later, so poll until the reply is stored rather than
        // reading reply[0] at once.
        VPNHeartBeatTestSupport.waitFor(() -> reply[0] != null);
        // The key must be "welTomain", the same one the welcome test reads from the intent the
        // welcome screen starts.
        Intent intent = new Intent(app, VPNHeartBeatMainActivity.class).putExtra("welTomain", reply[0].data);
        ActivityController<VPNHeartBeatMainActivity> main = Robolectric.buildActivity(VPNHeartBeatMainActivity.class, intent).setup();
        // setup() runs create, start and resume, but the service finishes its init asynchronously;
        // returning earlier would let a test act before it is ready.
        VPNHeartBeatTestSupport.waitFor(() -> VPNHeartBeatLocalVpnService.vpnheartbeat_isInited);
        return main;
    }

    @Test
    public void watchingTheVideoAddsTheCreditAndTwoHours() throws Exception {
        VPNHeartBeatMainActivity main = openMain().get();
        TextView time = main.findViewById(R.id.timetext);
        main.findViewById(R.id.watchadmain).performClick();
        // The server's stored seconds for this cuid plus 7200, two hours; for example, 3600 stored
        // gives 10800, which the label must show as 03:00:00.
        int expected = VPNHeartBeatTestSupport.api().leftTime(VPNHeartBeatTestSupport.cuid()) + 7200;
        // Polls until the time label shows exactly the expected value as formatted by getLeftTime.
        VPNHeartBeatTestSupport.waitFor(() -> VPNHeartBeatTimeUtils.getLeftTime(expected).contentEquals(time.getText()));
        // Delta 0: the service's float must equal the integer sum exactly.
        assertEquals(expected, VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime, 0);
    }

    @Test
    public void shareRateUpdateAndMoreAppsStartTheirIntents() throws Exception {
        VPNHeartBeatMainActivity main = openMain().get();
        // The store page that the share, rate and update intents are all checked against.
        String page = "https://play.google.com/store/apps/details?id=" + app.getPackageName();

        main.findViewById(R.id.share_app).performClick();
        // getNextStartedActivity removes the intent from the queue, so each later check sees only
        // the intent from its own click.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is carried by the chooser's EXTRA_INTENT, not by the chooser itself.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(page));

        // No store app: the store page opens in a browser, and the toast asks for five stars.
        main.findViewById(R.id.rate_app).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(page), browser.getData());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Only that some toast text was shown is checked, not its wording.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());

        // With the store app: the page goes to it.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the store package switches the branch: the same page URI now goes out without
        // CATEGORY_BROWSABLE.
        shadowOf(app.getPackageManager()).installPackage(store);
        main.findViewById(R.id.update_app).performClick();
        Intent toStore = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(page), toStore.getData());
        assertFalse(toStore.hasCategory(Intent.CATEGORY_BROWSABLE));

        // No market app: more apps falls back to the web search.
        shadowOf(app).checkActivities(true);
        // Must equal the app's fallback URL exactly, since the resolve info is matched against
        // this intent.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + app.getString(R.string.publisher_name)));
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "browser";
        browserApp.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browserApp);
        main.findViewById(R.id.more_app).performClick();
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void addTimeOpensTheLuckyDrawAndLeavingReportsTheLeftTime() throws Exception {
        ActivityController<VPNHeartBeatMainActivity> main = openMain();
        main.get().findViewById(R.id.addtimemain).performClick();
        // addtimemain starts the lucky-draw screen; only its class name is checked.
        assertEquals(VPNHeartBeatLuckyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A fractional value shows the split: the server ends up with whole seconds, 1234, while
        // preferences keep 1234.5.
        VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime = 1234.5f;
        // Destroying the screen is what triggers the report, so the wait comes after it.
        main.destroy();
        VPNHeartBeatTestSupport.waitFor(() -> VPNHeartBeatTestSupport.api().leftTime(VPNHeartBeatTestSupport.cuid()) == 1234);
        // The 0f default makes the preference read back as a float.
        assertEquals(1234.5f, (float) VPNHeartBeatSPUtil.getPreferences().get(app, "lefttime", 0f), 0);
    }

    @Test
    public void backWhileConnectedSendsTheTaskBack() throws Exception {
        VPNHeartBeatMainActivity main = openMain().get();
        // Both flags and the status callback are set by hand, so the test does not need a working
        // tunnel.
        VPNHeartBeatLocalVpnService.vpnheartbeat_IsRunning = true;
        VPNHeartBeatLocalVpnService.vpnheartbeat_isConnected = true;
        main.onStatusChanged("connected");
        main.onBackPressed();
        // Still not finishing means back was handled without closing the screen.
        assertFalse(main.isFinishing());

        VPNHeartBeatLocalVpnService.vpnheartbeat_IsRunning = false;
        // isConnected is left true here, so finishing follows from IsRunning and the "stopped"
        // status, not from that flag.
        main.onStatusChanged("stopped");
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineStartShowsTheErrorPopupWithTheToggleOff() throws Exception {
        // A null active network makes the device look offline before the screen is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built without the "welTomain" extra, unlike openMain.
        VPNHeartBeatMainActivity main = Robolectric.buildActivity(VPNHeartBeatMainActivity.class).setup().get();
        // The popup may appear after setup returns, so wait for it.
        VPNHeartBeatTestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        TextView tip = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vpnheartbeat_textView);
        assertEquals(app.getString(R.string.net_error), tip.getText().toString());
        // The connect toggle must stay unchecked after an offline start.
        assertFalse(((ToggleButton) main.findViewById(R.id.condisstate)).isChecked());
    }
}
