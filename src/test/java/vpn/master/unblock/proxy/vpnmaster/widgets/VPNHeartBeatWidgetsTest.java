/*
 * Drives the lucky-draw panel and the arc progress view on Robolectric's paused main looper,
 * moving time forward by hand. Every listener call goes into the calls list so that order and
 * count can be asserted. The panel is inflated from the lucky screen's layout, and its ItemView
 * cells are collected depth-first in layout order. The test treats cells 0 to 7 as prizes 0 to 7
 * and cell 8 as the time label.
 */
package vpn.master.unblock.proxy.vpnmaster.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport.waitFor;
import static vpn.master.unblock.proxy.vpnmaster.widgets.VPNHeartBeatLuckyMonkeyPanelView.*;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpn.master.unblock.proxy.vpnmaster.R;

@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatWidgetsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Stays -1 until the arc reports progress.
     */
    private int progress = -1;

    @Test
    public void panelSpinsStopsOnTheIndexAndReportsStates() throws Exception {
        VPNHeartBeatLuckyMonkeyPanelView panel = LayoutInflater.from(app)
                .inflate(R.layout.vpnheartbeat_activity_lucky, null).findViewById(R.id.vpnheartbeat_lucky_panel);
        List<View> cells = new ArrayList<>();
        collect(panel, cells);
        panel.setListener(new LuckyLisntener() {
            public void OnFinish(int result) { calls.add("finish " + result); }
            public void ButtonChange(int result) { calls.add("button " + result); }
        });
        // Cell 3 shows "1 h", matching prize 3 of 3600 s in the local server's table.
        assertEquals("1 h", label(cells.get(3)));
        panel.setLifeTime(3661);
        // setLifeTime fills cell 8, the one after the eight prizes: 3661 s shows as 01:01:01.
        assertEquals("01:01:01", label(cells.get(8)));
        assertEquals(GAME_STOPPING, panel.getGameState());

        panel.startGame();
        // One second of spinning sends no callback, so callbacks come only once a stop ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(GAME_RUNNING, panel.getGameState());
        assertTrue(calls.isEmpty());
        // Stops on index 5; the spin may need more time to land, so the test waits for the calls.
        panel.tryToStop(5);
        waitFor(() -> !calls.isEmpty());
        // The button change is reported before the finish.
        assertEquals(Arrays.asList("button " + GAME_UNGET, "finish 5"), calls);
        assertEquals(GAME_UNGET, panel.getGameState());
        for (int i = 0; i < 8; i++) {
            // Only the winning cell's overlay is visible.
            assertEquals(i == 5, cells.get(i).findViewById(R.id.vpnheartbeat_overlay).getVisibility() == View.VISIBLE);
        }

        panel.setGameState(GAME_STOPPING);
        // setGameState also reports through ButtonChange, as the third call.
        assertEquals("button " + GAME_STOPPING, calls.get(2));
        assertEquals(GAME_STOPPING, panel.getGameState());
    }

    @Test
    public void arcCallsOnSuccessOnlyWhenStopSuccessEndsASweep() {
        VPNHeartBeatArcProgress arc = new VPNHeartBeatArcProgress(app);
        // The listener is static, so it is cleared at the end to keep it out of other tests.
        VPNHeartBeatArcProgress.setListener(new VPNHeartBeatArcProgress.onStatusListener() {
            public void onProgressChange(int p) { progress = p; }
            public void onSuccess() { calls.add("success"); }
        });
        arc.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(progress > 0 && progress < 100 && arc.getAngle() > 0);
        // Ends the sweep at 360 degrees without calling onSuccess.
        arc.stop_success_no_connecting();
        assertEquals(360f, arc.getAngle(), 0);
        // Already connected: setConnectStatus calls start() then stop_success() again.
        arc.start();
        arc.stop_success();
        // stop_error puts the angle back to 0.
        arc.stop_error();
        assertEquals(0f, arc.getAngle(), 0);
        arc.start();
        arc.stop_error();
        // None of these paths called onSuccess.
        assertTrue(calls.isEmpty());

        arc.start();
        arc.stop_success();
        // Here stop_success calls onSuccess once and sets progress to 100, while at the earlier
        // start and stop_success pair it did not.
        assertEquals(Arrays.asList("success"), calls);
        assertEquals(100, progress);
        assertEquals(360f, arc.getAngle(), 0);
        VPNHeartBeatArcProgress.setListener(null);
    }

    private static void collect(ViewGroup group, List<View> cells) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Nested groups are walked recursively so that cells in any row are found, in layout
            // order.
            if (v instanceof ItemView) cells.add(v);
            else if (v instanceof ViewGroup) collect((ViewGroup) v, cells);
        }
    }

    private static String label(View cell) {
        return ((TextView) cell.findViewById(R.id.vpnheartbeat_txt_prensent)).getText().toString();
    }
}
