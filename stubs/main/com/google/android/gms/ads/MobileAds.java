// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    /** Nothing to set up: the stand-in serves no real ads. */
    public static void initialize(Context context, String appId) {
    }

    /**
     * Makes a new instance on every call; the real SDK returns a singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
