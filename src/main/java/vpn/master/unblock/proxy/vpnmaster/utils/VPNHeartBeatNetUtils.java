/*
 * Checks connectivity in two ways: a quick look at the active network the system reports, and a
 * real reachability test that runs the system ping command against the server address kept in
 * VPNHeartBeatAppGlobal. isNetworkConnected wraps ping in an RxJava Observable via RXPing, runs it
 * on the I/O scheduler and handles the answer on the main thread. There it either sets the shared
 * VPNHeartBeatAppGlobal.isConnected flag to true or hands off to isNetworkWrong, which clears the
 * flag and shows an error popup. chooseServer rewrites the shared server base URL.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vpn.master.unblock.proxy.vpnmaster.Tips.VPNHeartBeatErrorPopUp;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatAppGlobal;

public class VPNHeartBeatNetUtils {
    private static final String China="中国";
    private static final String HongKong="香港";
    private static final String Macao="澳门";
    private static final String Taiwan="台湾";
    public static final String ipUrl ="http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";
    public static boolean isChina = true;

    public static boolean isNetworkReachable(Context context) {
        NetworkInfo current =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network at all, for example in airplane mode, the info is null and the
        // network is reported as unreachable.
        if (current == null) {
            return false;
        }
        // isAvailable tells whether connectivity is possible, not that a connection is already
        // established.
        return (current.isAvailable());
    }

    public static void isNetworkConnected(final Context context) {
        RXPing(VPNHeartBeatAppGlobal.SERVER_BASE_IP).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    isNetworkWrong(context);
                }

                @Override
                public void onNext(Integer integer) {
                    // Accepts delays from 0 to 15000 inclusive; anything above 15000, or the -1
                    // that ping returns on an I/O failure, is treated as a broken network, so -1
                    // fails the lower bound and triggers the popup.
                    if (integer<=15000 && integer>=0) {
                        VPNHeartBeatAppGlobal.isConnected = true;
                    } else {
                        isNetworkWrong(context);
                    }
                }
            });
    }

    /**
     *  弹出对话框
     */
    public static void isNetworkWrong(Context context) {
        VPNHeartBeatAppGlobal.isConnected = false;
        try {
            // The cast requires an Activity; any other Context throws ClassCastException, which
            // falls back to a toast just like any failure inside the popup.
            new VPNHeartBeatErrorPopUp((Activity)context).showPopupWindow();
        } catch (Exception e) {
            VPNHeartBeatToastUtil.showLong("Not connected to the Internet");
        }
    }



    public static Observable<Integer> RXPing(final String ip) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The observable is cold, so ping runs again on every subscription, blocking, then
                // emits exactly one value and completes.
                subscriber.onNext(ping(ip));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Runs the system ping command against the host; returns -1 on I/O failure.
     */
    public static int ping(String ip) {
        int delay;
        try {
            // -c3 sends three echo requests and -W10 sets a ten-second wait for replies, so this
            // call can block for several seconds.
            Process p = Runtime.getRuntime().exec("ping -c3 -W10 " + ip);
            BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str ;
            StringBuffer result=new StringBuffer();
            while ((str = buf.readLine()) != null) {
                // Lines are appended without separators, so the parser receives the whole output
                // as one string.
                result.append(str);
            }
            buf.close();
            p.destroy();
            // VPNHeartBeatConstUtils.getPING turns the joined output into the delay value returned
            // to the caller.
            delay = VPNHeartBeatConstUtils.getPING(result.toString());
        } catch (IOException e) {
            Log.i("TTT","result = " + "failed~ IOException");
            return -1;
        } catch (Throwable e) {
            Log.i("TTT","result = " + null);
            throw e;
        }
        Log.i("TTT","result = " + null);
        return delay;
    }

    /**
     * 选择服务器
     */
    public static void chooseServer() {
        // Overwrites the shared server base URL with a fixed address, whatever it held before.
        VPNHeartBeatAppGlobal.SERVER_BASE = "http://server.example:8080/newapp/";
    }
}
