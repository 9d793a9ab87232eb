/*
 * Formats times for display: epoch milliseconds through a format the caller supplies, and a count
 * of seconds as a clock-style string.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VPNHeartBeatTimeUtils {

    public static String milliseconds2String(long milliseconds, SimpleDateFormat format) {
        return format.format(new Date(milliseconds));
    }

    /**
     * Whole seconds as "HH:MM:SS"; the hours go past 24 rather than wrapping into days.
     */
    public static String getLeftTime(float seconds) {
        long time = (long) seconds;
        // Fractions are cut off first; for example, 3725.9 s gives 01:02:05 and 90000 s gives
        // 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
    }
}
