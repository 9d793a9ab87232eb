// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad: loadAd() makes it loaded (onAdLoaded); show() of a loaded ad reports
 * onAdOpened then onAdClosed and leaves it unloaded; show() of an unloaded ad does nothing.
 */
public class InterstitialAd {

    /** Test hook: while true, the user taps each shown ad (onAdLeftApplication before it closes). */
    public static boolean vpnheartbeat_userTaps;

    private AdListener vpnheartbeat_listener;
    private boolean vpnheartbeat_loading;
    private boolean vpnheartbeat_loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No network: the unit id names nothing here.
    }

    /**
     * Ignores the request and always succeeds a main-looper turn later; the real ad loads over the
     * network and can report onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        vpnheartbeat_loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                vpnheartbeat_loading = false;
                vpnheartbeat_loaded = true;
                if (vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return vpnheartbeat_loaded;
    }

    public boolean isLoading() {
        return vpnheartbeat_loading;
    }

    public void show() {
        if (!vpnheartbeat_loaded) {
            return;
        }
        vpnheartbeat_loaded = false;
        // Closes at once after opening; the real ad stays up until the user closes it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.onAdOpened();
                }
                if (vpnheartbeat_userTaps && vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.onAdLeftApplication();
                }
                if (vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.onAdClosed();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.vpnheartbeat_listener = listener;
    }
}
