/*
 * Shows toasts through the application context, so callers need no activity; each text comes as a
 * resource id or a plain string, shown for a short or long time.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import android.widget.Toast;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;

public class VPNHeartBeatToastUtil {

    /** Short time toast. */
    public static void showShort(int messageId) {
        // The int overload makes Android look up the text from the app's string resources.
        Toast.makeText(VPNHeartBeatApp.getContext(), messageId, Toast.LENGTH_SHORT).show();
    }
    /** Short time toast. */
    public static void showShort(String msg) { Toast.makeText(VPNHeartBeatApp.getContext(), msg, Toast.LENGTH_SHORT).show(); }

    /** Long time toast. */
    public static void showLong(int messageId) {
        Toast.makeText(VPNHeartBeatApp.getContext(), messageId, Toast.LENGTH_LONG).show();
    }

    /** Long time toast. */
    public static void showLong(String msg) {
        Toast.makeText(VPNHeartBeatApp.getContext(), msg, Toast.LENGTH_LONG).show();
    }

}
