/*
 * Measures network throughput every two seconds and shows it as the text of a foreground
 * notification, also passing it to an optional listener. One lazily created instance holds all
 * state. startShowNetSpeed snapshots the traffic counters and starts a Timer; each SpeedTimerTask
 * tick calls showNetSpeed, which turns the counter change since the last snapshot into KB/s and
 * posts the text to a main-thread Handler, whose callback updates the notification and the
 * listener. showNotification must run first to create the builder, or updates do nothing;
 * cancelNotification stops the timer and replaces the text with a disconnect notice.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;
import vpn.master.unblock.proxy.vpnmaster.ui.VPNHeartBeatMainActivity;

public class VPNHeartBeatNotificationSpeed {

    private static VPNHeartBeatNotificationSpeed vpnheartbeat_instance;

    private static final String TAG = VPNHeartBeatNotificationSpeed.class.getSimpleName();


    /**
     * The same ID is used for notify and startForeground, so the foreground notification is the
     * one later updates replace.
     */
    public static final int ID_SPEED = 1;

    private Context vpnheartbeat_mContext;

    private Service vpnheartbeat_mService;


    private Timer vpnheartbeat_mTimer;

    private Handler vpnheartbeat_mHandler;

    private NotificationCompat.Builder vpnheartbeat_mBuilder;

    /**
     * Previous snapshot; each tick measures against these values and then overwrites them.
     */
    private long vpnheartbeat_mLastTimeStamp = 0;

    private long vpnheartbeat_mLastTotalRxBytes = 0;

    private long vpnheartbeat_mLastTotalTxBytes = 0;


    private NotificationManager vpnheartbeat_mNotifyManager;
    private PowerManager vpnheartbeat_mPowerManager;


    private DecimalFormat vpnheartbeat_speedFormat;

    private OnNetworkSpeedListener vpnheartbeat_mOnNetworkSpeedListener;

    public void setOnNetworkSpeedListener(OnNetworkSpeedListener listener) {
        vpnheartbeat_mOnNetworkSpeedListener = listener;
    }

    public interface OnNetworkSpeedListener {
        void onNetworkSpeed(String speed);
    }

    public static VPNHeartBeatNotificationSpeed getInstance() {
        if (vpnheartbeat_instance == null) {
            synchronized (VPNHeartBeatNotificationSpeed.class) {
                if (vpnheartbeat_instance == null) {
                    vpnheartbeat_instance = new VPNHeartBeatNotificationSpeed();
                }
            }
        }
        return vpnheartbeat_instance;
    }

    private VPNHeartBeatNotificationSpeed() {
        vpnheartbeat_mContext = VPNHeartBeatApp.getContext();
        // Bound to the main looper, so messages posted from the Timer thread are handled on the UI
        // thread.
        vpnheartbeat_mHandler = new Handler(Looper.getMainLooper(), new SpeedMessageCallback());

        vpnheartbeat_mNotifyManager = (NotificationManager) vpnheartbeat_mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        vpnheartbeat_mPowerManager = (PowerManager) vpnheartbeat_mContext. getSystemService(Context.POWER_SERVICE);

        // Always prints two decimals and at least one integer digit, so 0.5 formats as 0.50.
        vpnheartbeat_speedFormat = new DecimalFormat("######0.00");
    }

    class SpeedMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            updateNotification(String.valueOf(msg.obj));
            if (vpnheartbeat_mOnNetworkSpeedListener != null) {
                vpnheartbeat_mOnNetworkSpeedListener.onNetworkSpeed(String.valueOf(msg.obj));
            }
            // Returning false lets the Handler's own handleMessage run as well; msg.what is never
            // checked.
            return false;
        }
    }

    public void startShowNetSpeed() {
        vpnheartbeat_mLastTotalRxBytes = getTotalRxBytes();
        vpnheartbeat_mLastTotalTxBytes = getTotalTxBytes();
        vpnheartbeat_mLastTimeStamp = System.currentTimeMillis();

        // Cancelling any earlier timer keeps repeated starts from running two tasks side by side.
        if (vpnheartbeat_mTimer != null) {
            vpnheartbeat_mTimer.cancel();
        }
        vpnheartbeat_mTimer = new Timer("Timer-" + getClass().getSimpleName() + System.currentTimeMillis());
        // The first tick comes after one second, then one every two seconds.
        vpnheartbeat_mTimer.schedule(new SpeedTimerTask(), 1000, 2000);
    }

    private long getTotalRxBytes() {
        // Per-UID support is only checked here; the value returned is the device-wide received
        // total in KB, using integer division by 1024, or 0 when unsupported.
        return TrafficStats.getUidRxBytes(vpnheartbeat_mContext.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }

    private long getTotalTxBytes() {
        return TrafficStats.getUidTxBytes(vpnheartbeat_mContext.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalTxBytes() / 1024);
    }

    class SpeedTimerTask extends TimerTask {

        @Override
        public void run() {


            // isInteractive exists from API 20 on; older versions fall back to isScreenOn.
            if (Build.VERSION.SDK_INT < 20) {
                if(!vpnheartbeat_mPowerManager.isScreenOn()) {
                    // Returning here skips showNetSpeed, so the snapshot is not refreshed and the
                    // first tick after the screen comes back averages over the whole time it was
                    // off.
                    return;
                }
            } else {
                if(!vpnheartbeat_mPowerManager.isInteractive()) {
                    return;
                }
            }
            showNetSpeed();
        }
    }

    private void showNetSpeed() {
        long totalRxBytes = getTotalRxBytes();
        long totalTxBytes = getTotalTxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // The KB difference times 1000 over the elapsed milliseconds gives KB/s: going from 1000
        // to 1400 KB over 2000 ms gives 400*1000/2000 = 200.00.
        float speedRx = ((float) (totalRxBytes - vpnheartbeat_mLastTotalRxBytes) * 1000 / (nowTimeStamp - vpnheartbeat_mLastTimeStamp));
        float speedTx = ((float) (totalTxBytes - vpnheartbeat_mLastTotalTxBytes) * 1000 / (nowTimeStamp - vpnheartbeat_mLastTimeStamp));
        vpnheartbeat_mLastTimeStamp = nowTimeStamp;
        vpnheartbeat_mLastTotalRxBytes = totalRxBytes;
        vpnheartbeat_mLastTotalTxBytes = totalTxBytes;

        Message msg = vpnheartbeat_mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = "Download:" + vpnheartbeat_speedFormat.format(speedRx) + "KB/s Upload:" + vpnheartbeat_speedFormat.format(speedTx) + "KB/s";
        vpnheartbeat_mHandler.sendMessage(msg);
    }

    public void showNotification(Service service) {
        if(service == null) {
            return;
        }
        vpnheartbeat_mService = service;
        vpnheartbeat_mBuilder = new NotificationCompat.Builder(VPNHeartBeatApp.getContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(false)
                .setContentTitle(vpnheartbeat_mContext.getString(R.string.app_name))
                .setContentText("CONNECTED");
        Intent notificationIntent = new Intent(VPNHeartBeatApp.getContext(), VPNHeartBeatMainActivity.class);
        // Tapping the notification opens the main activity; FLAG_UPDATE_CURRENT reuses a matching
        // pending intent and updates its extras.
        vpnheartbeat_mBuilder.setContentIntent(PendingIntent.getActivity(VPNHeartBeatApp.getContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Notification notification = vpnheartbeat_mBuilder.build();
        vpnheartbeat_mNotifyManager.notify(ID_SPEED, notification);
        vpnheartbeat_mService.startForeground(ID_SPEED, notification);
    }

    private void updateNotification(String content) {
        // Does nothing before showNotification has built the builder or after cancelNotification
        // has cleared it.
        if (vpnheartbeat_mBuilder != null && vpnheartbeat_mNotifyManager != null) {
            vpnheartbeat_mBuilder.setContentText(content);
            vpnheartbeat_mNotifyManager.notify(ID_SPEED, vpnheartbeat_mBuilder.build());
        }
    }


    public void cancelNotification() {

        if(vpnheartbeat_mTimer != null) {
            vpnheartbeat_mTimer.cancel();
            vpnheartbeat_mTimer = null;
        }
        // Drops queued speed messages so none of them can overwrite the disconnect text posted
        // below.
        if(vpnheartbeat_mHandler != null) {
            vpnheartbeat_mHandler.removeCallbacksAndMessages(null);
        }
        if (vpnheartbeat_mBuilder != null && vpnheartbeat_mNotifyManager != null) {

            try{
                vpnheartbeat_mBuilder.setContentText("DISCONNECT");
                // Auto-cancel lets the user dismiss the final notice by tapping it.
                vpnheartbeat_mBuilder.setAutoCancel(true);
                vpnheartbeat_mNotifyManager.notify(ID_SPEED, vpnheartbeat_mBuilder.build());
                if(vpnheartbeat_mService != null) {
                    // Passing false keeps the disconnect notification on screen after the service
                    // leaves the foreground.
                    vpnheartbeat_mService.stopForeground(false);
                    vpnheartbeat_mService = null;
                }
                // Clearing the builder turns later updateNotification calls into no-ops until
                // showNotification runs again.
                vpnheartbeat_mBuilder = null;
            }catch (Exception e){
                e.printStackTrace();
            }

        }


    }
}
