// Stand-in for the Facebook Audience Network SDK, com.facebook.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad: loadAd() makes it loaded (onAdLoaded); show() of a loaded ad reports
 * onInterstitialDisplayed then onInterstitialDismissed and leaves it unloaded; show() of an
 * unloaded ad does nothing.
 */
public class InterstitialAd implements Ad {

    /** Test hook: while true, the user taps each shown ad (onAdClicked before it is dismissed). */
    public static boolean vpnheartbeat_userTaps;

    private InterstitialAdListener vpnheartbeat_listener;
    private boolean vpnheartbeat_loaded;

    /**
     * The context and placement id are ignored; the real SDK requests ads for the placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Always succeeds a main-looper turn later, so onError is never called; the real SDK loads
     * over the network and can report onError.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                vpnheartbeat_loaded = true;
                if (vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return vpnheartbeat_loaded;
    }

    public void show() {
        if (!vpnheartbeat_loaded) {
            return;
        }
        vpnheartbeat_loaded = false;
        // Dismisses right after it is displayed and never calls onLoggingImpression; the real ad
        // stays up until the user closes it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.onInterstitialDisplayed(InterstitialAd.this);
                }
                if (vpnheartbeat_userTaps && vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.onAdClicked(InterstitialAd.this);
                }
                if (vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.vpnheartbeat_listener = listener;
    }
}
