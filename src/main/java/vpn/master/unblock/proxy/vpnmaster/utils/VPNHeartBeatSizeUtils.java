/*
 * Converts sp to whole pixels with scaledDensity, adding 0.5 to round: 6 sp at 2.75 gives 16.5 +
 * 0.5 = 17.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import android.content.Context;

public class VPNHeartBeatSizeUtils {

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
