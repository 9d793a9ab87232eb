/*
 * Checks that VPNHeartBeatPopupUtils.showPopup does nothing before a popup is set, shows the set
 * popup once the main looper runs, and does not show it again after it is dismissed.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vpn.master.unblock.proxy.vpnmaster.Tips.VPNHeartBeatFirstPopup;

@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatPopupUtilsTest {

    @Test
    public void showsTheSetPopupOnce() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        VPNHeartBeatFirstPopup p = new VPNHeartBeatFirstPopup(a);
        VPNHeartBeatPopupUtils.showPopup();
        VPNHeartBeatPopupUtils.setPopupInstance(p);
        VPNHeartBeatPopupUtils.showPopup();
        // The show is posted to the main looper, so it has to be idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isShowing());
        p.dismiss();
        VPNHeartBeatPopupUtils.showPopup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(p.isShowing());
    }
}
