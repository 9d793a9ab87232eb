/*
 * Produces identifiers that describe this device and install. generateID builds one UUID per
 * process, cached in a static field and persisted to preferences. It derives the UUID from
 * ANDROID_ID or the telephony device id when it can, and otherwise uses a random one.
 * getDeviceUuid keeps its own stored copy under a second key. getNetMcc and getSimMcc take the
 * first three characters of the operator strings. getCountryCode reads the country of the
 * configured locale.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

public class VPNHeartBeatDeviceCuidUtil {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static UUID vpnheartbeat_uuid;

    public static UUID generateID(Context context) {
        String id = null;
        if (vpnheartbeat_uuid == null) {
            // The second null check inside the lock lets only the first thread that enters build
            // the UUID; later threads return the cached one.
            synchronized (VPNHeartBeatDeviceCuidUtil.class) {
                if (vpnheartbeat_uuid == null) {
                    id = (String) VPNHeartBeatSPUtil.getPreferences().get(context, PREFS_DEVICE_ID, null);//吧ID放到SharedPreferences里面，保持相对持久
                    if (id != null) {
                        // A stored value must be a UUID string, otherwise UUID.fromString throws
                        // IllegalArgumentException.
                        vpnheartbeat_uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);//或的ANDRIOD_ID
                        try {
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {//部分山寨机此值是固定的
                                //根据id的值生成uuid
                                vpnheartbeat_uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                // Fall back to the device id, or a random UUID if it is unavailable
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                    // getDeviceId is only called once READ_PHONE_STATE is granted.
                                    // A null result still falls back to a random UUID.
                                    final String androidTag = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                    vpnheartbeat_uuid = androidTag != null ? UUID.nameUUIDFromBytes(androidTag.getBytes("utf8")) : UUID.randomUUID();
                                } else {
                                    vpnheartbeat_uuid = UUID.randomUUID();
                                }
                            }
                            // Persisting under PREFS_DEVICE_ID lets later processes take the id !=
                            // null branch and skip derivation.
                            VPNHeartBeatSPUtil.getPreferences().put(context, PREFS_DEVICE_ID, vpnheartbeat_uuid.toString());
                        } catch (UnsupportedEncodingException e) {
                            // "utf8" is a charset every Java runtime must support, so this wrapper
                            // only converts the checked exception to an unchecked one.
                            throw new RuntimeException(e);
                        }

                    }
                }
            }
        }
        return vpnheartbeat_uuid;
    }

    public static String getDeviceUuid(Context context) {
        String prefKey = "vpnheartbeat_uuid";
        // "install" is the sentinel default meaning nothing is stored yet under this key.
        String uuid = (String) VPNHeartBeatSPUtil.getPreferences().get(context, prefKey, "install");
        if (!"install".equals(uuid)) {
            return uuid;
        }
        // The first call copies generateID's value into this key, so both keys then hold the same
        // UUID string.
        String uuidNew = generateID(context).toString();
        VPNHeartBeatSPUtil.getPreferences().put(context, prefKey, uuidNew);
        return uuidNew;
    }

    public static String getNetMcc(Context context) {
        String netMcc = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator string is MCC followed by MNC, for example "310260". Any exception
            // leaves netMcc as "".
            netMcc = tm.getNetworkOperator();
        } catch (Exception ignored) {

        }

        try {
            if (netMcc != null && !netMcc.isEmpty()) {
                if (netMcc.length() >= 3) {
                    // Cuts "310260" down to "310". Strings shorter than three characters are
                    // returned unchanged.
                    netMcc = netMcc.substring(0, 3);
                }
            }
        } catch (Exception ignored) {

        }

        return netMcc;
    }

    public static String getSimMcc(Context context) {
        String simMcc = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same as getNetMcc, but for the SIM's operator instead of the network's. Failures
            // leave "".
            simMcc = tm.getSimOperator();
        } catch (Exception ignored) {

        }

        try {
            if (simMcc != null && !simMcc.isEmpty()) {
                if (simMcc.length() >= 3) {
                    simMcc = simMcc.substring(0, 3);
                }
            }
        } catch (Exception ignored) {

        }

        return simMcc;
    }


    public static String getCountryCode(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale sysLocale = config.locale;
        // Returns the primary locale's region code, which can be empty when the locale has no
        // country.
        return sysLocale.getCountry();
    }


}
