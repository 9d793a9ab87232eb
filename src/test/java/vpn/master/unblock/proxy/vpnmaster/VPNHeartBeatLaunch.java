/*
 * Drives the app's real launch path under Robolectric and prints what the screen it ends on shows.
 * It first resets the shared servers, device id and app statics through
 * VPNHeartBeatTestSupport.api(). It then builds whichever activity the manifest marks as launcher,
 * waits for that activity to request the next one, and builds that one as the main screen. Nothing
 * is printed about the main screen until the VPN service's init flag turns true, so the printed
 * text is what the screen holds once loading has finished.
 */
package vpn.master.unblock.proxy.vpnmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;

/**
 * The start command (README): runs the app under Robolectric from its launcher screen, fed by the
 * API stand-in and ss-server on 127.0.0.1, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatLaunch {

    @Test
    public void start() throws Exception {
        VPNHeartBeatTestSupport.api();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is found through the package manager, so this keeps working if the manifest
        // names a different launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("launcher: " + welcome.getClass().getSimpleName() + ", server " + VPNHeartBeatAppGlobal.SERVER_BASE);
        // Robolectric only records a started activity; the recorded intent is taken off here and
        // built by hand on the next line.
        VPNHeartBeatTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        VPNHeartBeatTestSupport.waitFor(() -> VPNHeartBeatLocalVpnService.vpnheartbeat_isInited);
        System.out.println("screen: " + main.getClass().getSimpleName());
        System.out.println("server name: " + ((TextView) main.findViewById(R.id.item_text_address)).getText());
        System.out.println("left time: " + ((TextView) main.findViewById(R.id.timetext)).getText());
        System.out.println("toggle: " + (((ToggleButton) main.findViewById(R.id.condisstate)).isChecked() ? "on" : "off"));
    }
}
