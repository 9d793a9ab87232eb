/*
 * Three entry points share one private writer, each naming its own file under getFilesDir; every
 * call opens the file in append mode, writes one line and closes it.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;

/**
 * Appends time-stamped lines to the connect, ad and socket logs in the app's files folder. Logging
 * must never break a caller, so every failure is swallowed.
 */
public class VPNHeartBeatFileUtil {

    public static void writeLogConnectContent(String content) {
        writeLog("connect.log", content);
    }

    public static void writeLogAdContent(String content) {
        writeLog("ad.log", content);
    }

    public static void writeLogSocketContent(String content) {
        writeLog("socket.log", content);
    }

    /**
     * Static synchronized, so lines from different threads are written one after another and never
     * mixed within a line. The files are only appended to and never trimmed here.
     */
    private static synchronized void writeLog(String fileName, String content) {
        try {
            FileWriter writer = new FileWriter(new File(VPNHeartBeatApp.getContext().getFilesDir(), fileName), true);
            // Each line reads as the yyyy-MM-dd HH:mm:ss stamp, a space, then the content; the
            // formatter is created anew on every call.
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + content + "\n");
            writer.close();
        } catch (Throwable e) {
        }
    }
}
