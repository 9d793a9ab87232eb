/*
 * Tests the server picker. The main screen's locationlay opens VPNHeartBeatListActivity for a
 * result, the list loads its rows from the API server, and a tapped row finishes the list with a
 * result that main applies. With the VPN already connected, the pick also makes the running
 * service stop itself and a new service start be requested. The second test points SERVER_BASE at
 * a closed port to reach the list's error popup and back navigation.
 */
package vpn.master.unblock.proxy.vpnmaster.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatAppGlobal;
import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatApiFactory;

/** Switching server: main's locationlay -> the list from the API stand-in -> a pick back on main. */
@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the device id, the statics and the API base before each test.
        api();
    }

    @Test
    public void pickedServerIsShownAndUsedOnMain() throws Exception {
        VPNHeartBeatMainActivity main = VPNHeartBeatMainActivityTest.openMain().get();
        // Connected before the switch.
        main.findViewById(R.id.condisstate).performClick();
        // The recorded service intent is run by hand, so the connection below actually happens.
        Intent service = shadowOf(main).getNextStartedService();
        VPNHeartBeatLocalVpnService vpn = Robolectric.buildService(VPNHeartBeatLocalVpnService.class, service).create().startCommand(0, 1).get();
        waitFor(() -> VPNHeartBeatLocalVpnService.vpnheartbeat_isConnected);
        main.findViewById(R.id.locationlay).performClick();
        // Opened for a result, so the pick returns through main's onActivityResult.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VPNHeartBeatListActivity.class.getName(), open.getComponent().getClassName());

        VPNHeartBeatListActivity list = Robolectric.buildActivity(VPNHeartBeatListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.vpnheartbeat_list_vpn);
        // The API server supplies four rows. The second wait lets the RecyclerView lay out row 2
        // before its holder is read.
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);
        // One item decoration is expected on the list.
        assertEquals(1, rows.getItemDecorationCount());
        TextView name = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.vpnheartbeat_item_name);
        assertEquals("Sydney", name.getText().toString());
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(list.isFinishing());

        ShadowActivity result = shadowOf(list);
        // Robolectric does not deliver results between activities, so the list's result is passed
        // to main here.
        shadowOf(main).receiveResult(open, result.getResultCode(), result.getResultIntent());
        assertEquals("Sydney", ((TextView) main.findViewById(R.id.item_text_address)).getText().toString());
        // The host becomes localhost, while the port, method and password match the local
        // ss-server.
        assertEquals("ss://" + SS_METHOD + ":" + SS_PASSWORD + "@localhost:" + ssPort(), VPNHeartBeatLocalVpnService.vpnheartbeat_ProxyUrl);
        // The VPN stops and starts again with the new URL.
        waitFor(() -> shadowOf(vpn).isStoppedBySelf() && shadowOf(main).peekNextStartedService() != null);
        // The restart flag is false again once the stop and the new start have happened.
        assertFalse(VPNHeartBeatMainActivity.vpnheartbeat_isRestart);
    }

    @Test
    public void failedListRequestShowsTheNetworkErrorPopup() throws Exception {
        // Nothing listens on a port freePort just released, so the list request fails.
        VPNHeartBeatAppGlobal.SERVER_BASE = "http://127.0.0.1:" + freePort() + "/newapp/";
        VPNHeartBeatApiFactory.reset();
        VPNHeartBeatListActivity list = Robolectric.buildActivity(VPNHeartBeatListActivity.class).setup().get();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The error popup is recognised by its dismiss view.
        assertNotNull(popup.getContentView().findViewById(R.id.vpnheartbeat_click_to_dismiss));
        // The action bar's up arrow goes back.
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(list.isFinishing());
    }
}
