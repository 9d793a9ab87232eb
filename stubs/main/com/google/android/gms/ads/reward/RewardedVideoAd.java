// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video: loadAd() makes it loaded (onRewardedVideoAdLoaded); show() of a loaded video
 * reports opened, started, onRewarded, completed and closed, and leaves it unloaded; show() of an
 * unloaded video does nothing.
 */
public class RewardedVideoAd {

    private RewardedVideoAdListener vpnheartbeat_listener;
    private boolean vpnheartbeat_loaded;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.vpnheartbeat_listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        // Ignores the unit id and request and never fails; the real ad loads over the network and
        // can report onRewardedVideoAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                vpnheartbeat_loaded = true;
                if (vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return vpnheartbeat_loaded;
    }

    public void show() {
        if (!vpnheartbeat_loaded) {
            return;
        }
        vpnheartbeat_loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener listener = vpnheartbeat_listener;
                if (listener == null) {
                    return;
                }
                // The whole sequence runs in one turn, while the real video plays until the user
                // watches or leaves it.
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem());
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
