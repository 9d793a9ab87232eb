/*
 * Opens the store page through the package helper, then shows a long toast with the given tip; a
 * null or empty tip falls back to DEFAULT_TIP.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Sends the user to the app's store page and asks, in a toast, for five stars.
 */
public class VPNHeartBeatRatingGuideToast {

    private static final String DEFAULT_TIP = "Please rate us five stars!";

    public static void fiveStarsGuideClick(Activity activity, String tip) {
        VPNHeartBeatPackageUtils.goToGooogleStore(activity);
        VPNHeartBeatToastUtil.showLong(TextUtils.isEmpty(tip) ? DEFAULT_TIP : tip);
    }
}
