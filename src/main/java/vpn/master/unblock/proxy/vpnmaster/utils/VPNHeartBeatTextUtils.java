/*
 * Puts a string on the system clipboard through the application context, using the older setText
 * call and showing no toast.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import android.content.ClipboardManager;
import android.content.Context;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;

public class VPNHeartBeatTextUtils {

    public static void copyToClipBoard(String content){
        ClipboardManager clipboardManager = (ClipboardManager) VPNHeartBeatApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(content);
    }
}
