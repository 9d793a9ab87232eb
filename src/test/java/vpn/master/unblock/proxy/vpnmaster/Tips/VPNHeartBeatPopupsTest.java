/*
 * Robolectric checks on the popups. show attaches a counting dismiss listener, shows the popup,
 * drains the main looper and asserts it is up; text and click read labels and check how a click
 * leaves the popup. The first test covers popups closed by a tap, and the second covers ones that
 * close themselves after a countdown or stay open until dismissed.
 */
package vpn.master.unblock.proxy.vpnmaster.Tips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import razerdp.basepopup.BasePopupWindow;
import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBasePopups;

@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatPopupsTest {

    /**
     * setup() takes the activity through create, start and resume, so the popups have a live
     * window to attach to.
     */
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Counts listener calls for the popup last passed to show; show resets it to 0.
     */
    private int dismissed;

    private <T extends VPNHeartBeatBasePopups> T show(T p) {
        dismissed = 0;
        p.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissed++;
            }
        });
        p.showPopupWindow();
        // Drains queued main-looper work so any posted showing steps have run before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isShowing());
        return p;
    }

    private String text(VPNHeartBeatBasePopups p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /** Clicks id; the popup must then be closed (with one listener call) or still open. */
    private void click(VPNHeartBeatBasePopups p, int id, boolean closes) {
        p.findViewById(id).performClick();
        assertEquals(!closes, p.isShowing());
        // A closing click must call the listener exactly once, and a click that leaves the popup
        // open must not call it.
        assertEquals(closes ? 1 : 0, dismissed);
    }

    @Test
    public void tapToClosePopups() {
        VPNHeartBeatCommonPopup c = show(new VPNHeartBeatCommonPopup(a, "deny", "ok"));
        assertEquals("deny", text(c, R.id.vpnheartbeat_textView));
        assertEquals("ok", text(c, R.id.vpnheartbeat_textView2));
        // The first button leaves the common popup open; only the second closes it.
        click(c, R.id.vpnheartbeat_textView, false);
        click(c, R.id.vpnheartbeat_textView2, true);

        // With null as the second argument, the button falls back to the get_more_time string.
        VPNHeartBeatRunOutPopUp r = show(new VPNHeartBeatRunOutPopUp(a, "out", null));
        assertEquals("out", text(r, R.id.vpnheartbeat_textView));
        assertEquals(a.getString(R.string.get_more_time), text(r, R.id.vpnheartbeat_textView2));
        click(r, R.id.vpnheartbeat_textView2, true);

        // Without a message, the error popup shows net_error.
        VPNHeartBeatErrorPopUp e = show(new VPNHeartBeatErrorPopUp(a));
        assertEquals(a.getString(R.string.net_error), text(e, R.id.vpnheartbeat_textView));
        e = show(new VPNHeartBeatErrorPopUp(a, "no net"));
        assertEquals("no net", text(e, R.id.vpnheartbeat_textView));
        click(e, R.id.vpnheartbeat_click_to_dismiss, true);

        click(show(new VPNHeartBeatFirstPopup(a)), R.id.vpnheartbeat_popup_anima, true);

        VPNHeartBeatStarPopUp s = new VPNHeartBeatStarPopUp(a, 1);
        // Rank is set before showing; the loop then expects stars 0 to 2 to be created from
        // star_light and the other two not.
        s.setRank(3);
        show(s);
        int[] stars = {R.id.vpnheartbeat_star0, R.id.vpnheartbeat_star1, R.id.vpnheartbeat_star2,
                R.id.vpnheartbeat_star3, R.id.vpnheartbeat_star4};
        for (int i = 0; i < 5; i++) {
            ImageView star = (ImageView) s.findViewById(stars[i]);
            assertEquals(i < 3, shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.star_light);
        }
        click(s, R.id.vpnheartbeat_click_to_dismiss, true);
    }

    @Test
    public void selfClosingPopups() throws Exception {
        final VPNHeartBeatGetTimePopUp g = show(new VPNHeartBeatGetTimePopUp(a, 7200));
        // The seconds are passed into the arc_text_lefttime_int_da format as an int, here 7200.
        assertEquals(String.format(a.getString(R.string.arc_text_lefttime_int_da), 7200), text(g, R.id.vpnheartbeat_textView2));
        // The popup must close on its own; after that, the countdown text reads 0 seconds and the
        // listener has run once.
        VPNHeartBeatTestSupport.waitFor(() -> !g.isShowing());
        assertEquals(String.format(a.getString(R.string.text_second), 0), text(g, R.id.vpnheartbeat_text_delay_time));
        assertEquals(1, dismissed);

        // The no-argument loading popup has empty text.
        assertEquals("", text(show(new VPNHeartBeatLoadingPopUp(a)), R.id.vpnheartbeat_textView));
        VPNHeartBeatLoadingPopUp l = show(new VPNHeartBeatLoadingPopUp(a, "wait"));
        assertEquals("wait", text(l, R.id.vpnheartbeat_textView));
        // Advances the looper clock by 10 seconds; the loading popup does not close by itself and
        // needs dismiss(), which calls the listener once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(l.isShowing());
        l.dismiss();
        assertEquals(1, dismissed);
    }
}
