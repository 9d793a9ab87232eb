/*
 * Extracts the average round trip from ping output text: everything after the '=' of the summary
 * is split on '/' and the second value is kept, and any parse failure gives -1.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

public class VPNHeartBeatConstUtils {

    /**
     * Average round trip in whole ms from ping's joined output, read from its summary
     * "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms"; -1 when there is no summary (no reply).
     */
    public static int getPING(String result) {
        int start = result == null ? -1 : result.indexOf("min/avg/max");
        if (start < 0) {
            return -1;
        }
        try {
            String values = result.substring(result.indexOf('=', start) + 1).trim();
            // The cast truncates, so an average of 3.9 ms becomes 3.
            return (int) Float.parseFloat(values.split("/")[1]);
        } catch (Exception e) {
            return -1;
        }
    }
}
