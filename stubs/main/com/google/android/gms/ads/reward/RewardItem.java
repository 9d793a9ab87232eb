// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.google.android.gms.ads.reward;

/** What a watched rewarded video grants; the app reads nothing from it. */
public class RewardItem {

    RewardItem() {
    }
}
