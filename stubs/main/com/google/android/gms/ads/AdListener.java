// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.google.android.gms.ads;

/** Ad callbacks; each does nothing unless overridden. */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
