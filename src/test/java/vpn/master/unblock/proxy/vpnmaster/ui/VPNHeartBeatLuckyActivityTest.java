/*
 * Drives the lucky-draw screen against VPNHeartBeatApiServer, whose nextIndex fixes the prize of
 * the next GetRandomTime draw. open() builds the activity and waits for the one draw it requests
 * on start. Each button tap then moves the panel on: GAME_UNGET while a drawn prize waits for get
 * it now, and GAME_STOPPING after it has been taken or its request failed. Between the stop and
 * the step-2 request that grants the time, an interstitial ad is shown. Results are read from the
 * service's left time, the server's counts and stored time, the panel's centre text, and the star
 * popup.
 */
package vpn.master.unblock.proxy.vpnmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport.cuid;
import static vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport.waitFor;
import static vpn.master.unblock.proxy.vpnmaster.widgets.VPNHeartBeatLuckyMonkeyPanelView.*;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.VPNHeartBeatApiServer;
import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatAppGlobal;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport;
import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatApiFactory;
import vpn.master.unblock.proxy.vpnmaster.widgets.VPNHeartBeatLuckyMonkeyPanelView;

@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatLuckyActivityTest {
    private VPNHeartBeatApiServer api;
    private VPNHeartBeatLuckyMonkeyPanelView panel;
    private Button button;
    private VPNHeartBeatLuckyActivity activity;
    /**
     * The GetRandomTime count before the activity opens; the later asserts count requests from
     * this baseline.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        api = VPNHeartBeatTestSupport.api();
        // Each test starts from 500 s, shown as 00:08:20.
        VPNHeartBeatLocalVpnService.setLeftTime(500);
    }

    /** Opens the screen; the first tap stops on the index its prefetch draws. */
    private void open(int index) throws Exception {
        api.nextIndex(index);
        // Taken before building the activity, so the wait below sees the activity's own request.
        calls = api.count(cuid(), "GetRandomTime");
        activity = Robolectric.buildActivity(VPNHeartBeatLuckyActivity.class).setup().get();
        panel = activity.findViewById(R.id.vpnheartbeat_lucky_panel);
        button = activity.findViewById(R.id.vpnheartbeat_btn_got);
        waitFor(() -> api.count(cuid(), "GetRandomTime") == calls + 1);
    }

    @Test
    public void drawsOnIndexZeroThenGetItNow() throws Exception {
        open(0);
        assertEquals("00:08:20", centre());
        button.performClick();
        // Stops on 0, an ad after 1 s, step 2 when it closes: 500 s + 600 s.
        waitFor(() -> stars() == 1);
        assertEquals(1100f, VPNHeartBeatLocalVpnService.getLeftTime(), 0);
        assertEquals(1100, api.leftTime(cuid()));
        assertEquals(GAME_STOPPING, panel.getGameState());
        // 00:18:20 is 1100 s.
        waitFor(() -> centre().equals("00:18:20"));
        // Two draws so far: the one sent on opening and step 2.
        assertEquals(calls + 2, api.count(cuid(), "GetRandomTime"));

        // A later tap draws with step 1; a prize other than 0 waits for "get it now".
        api.nextIndex(3);
        button.performClick();
        waitFor(() -> panel.getGameState() == GAME_UNGET);
        // A prize waiting to be taken switches the button to the get_it_now image.
        assertEquals(R.drawable.get_it_now, shadowOf(button.getBackground()).getCreatedFromResId());
        // The step-1 draw was the third request.
        assertEquals(calls + 3, api.count(cuid(), "GetRandomTime"));
        // This second tap takes the prize.
        button.performClick();
        waitFor(() -> stars() == 4);
        assertEquals(GAME_STOPPING, panel.getGameState());
        assertEquals(R.drawable.start, shadowOf(button.getBackground()).getCreatedFromResId());
        // 01:18:20 is 4700 s, that is 1100 + 3600.
        waitFor(() -> centre().equals("01:18:20"));
        assertEquals(4700f, VPNHeartBeatLocalVpnService.getLeftTime(), 0);
    }

    @Test
    public void failedStepTwoPutsThePanelBackToStopping() throws Exception {
        open(2);
        // The first tap sends nothing; the step-2 request after "get it now" and the ad fails.
        VPNHeartBeatAppGlobal.SERVER_BASE = "http://127.0.0.1:" + VPNHeartBeatTestSupport.freePort() + "/newapp/";
        VPNHeartBeatApiFactory.reset();
        button.performClick();
        waitFor(() -> panel.getGameState() == GAME_UNGET);
        button.performClick();
        // On failure the panel goes back to stopping, with no popup and the 500 s unchanged.
        waitFor(() -> panel.getGameState() == GAME_STOPPING);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(500f, VPNHeartBeatLocalVpnService.getLeftTime(), 0);
        activity.findViewById(R.id.vpnheartbeat_ico_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapsOnEitherAdAreReportedAndNoLoadedAdStillGivesTheTime() throws Exception {
        open(3);
        // With these flags set, the next step-2 query is expected to carry clicked=1.
        com.google.android.gms.ads.InterstitialAd.vpnheartbeat_userTaps = true;
        com.facebook.ads.InterstitialAd.vpnheartbeat_userTaps = true;
        try {
            // Totals grow from 500 s by 3600 per round: 4100, then 7700, then 11300.
            takeThree(4100);
            assertEquals("1", api.lastQuery(cuid(), "GetRandomTime").get("clicked"));
            // AdMob has no ad: Facebook's is shown and tapped.
            Field google = VPNHeartBeatLuckyActivity.class.getDeclaredField("vpnheartbeat_AdGoogleInterstitial");
            google.setAccessible(true);
            // Set by reflection with setAccessible, because the test cannot reach the field
            // directly; the new instance was never loaded.
            google.set(activity, new com.google.android.gms.ads.InterstitialAd(activity));
            takeThree(7700);
            assertEquals("1", api.lastQuery(cuid(), "GetRandomTime").get("clicked"));
            // Neither has one: step 2 is sent all the same.
            activity.interstitialAd = new com.facebook.ads.InterstitialAd(activity, "unfilled");
            takeThree(11300);
            // No ad was shown, so clicked is 0.
            assertEquals("0", api.lastQuery(cuid(), "GetRandomTime").get("clicked"));
        } finally {
            // Resets the flags so later tests see ads without taps.
            com.google.android.gms.ads.InterstitialAd.vpnheartbeat_userTaps = false;
            com.facebook.ads.InterstitialAd.vpnheartbeat_userTaps = false;
        }
    }

    /** Spins to prize 3 (3600 s), takes it with "get it now" and waits for the new total. */
    private void takeThree(float total) throws Exception {
        api.nextIndex(3);
        button.performClick();
        waitFor(() -> panel.getGameState() == GAME_UNGET);
        button.performClick();
        // Exact float comparison holds because every total is a whole number.
        waitFor(() -> VPNHeartBeatLocalVpnService.getLeftTime() == total);
        // The next round's tap needs the button enabled again.
        waitFor(button::isEnabled);
    }

    private String centre() {
        ArrayList<View> found = new ArrayList<>();
        // The centre timer is taken as the first view in the panel whose text contains a colon.
        panel.findViewsWithText(found, ":", View.FIND_VIEWS_WITH_TEXT);
        return ((TextView) found.get(0)).getText().toString();
    }

    private int stars() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int lit = 0;
        if (popup != null && popup.isShowing()) {
            for (int id : new int[]{R.id.vpnheartbeat_star0, R.id.vpnheartbeat_star1, R.id.vpnheartbeat_star2, R.id.vpnheartbeat_star3, R.id.vpnheartbeat_star4}) {
                ImageView star = popup.getContentView().findViewById(id);
                // A star counts as lit when its drawable was created from star_light.
                lit += shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.star_light ? 1 : 0;
            }
        }
        // Returns 0 when no popup is showing.
        return lit;
    }
}
