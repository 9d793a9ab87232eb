// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.google.android.gms.ads;

/** A banner size; the stand-in banner keeps its height free for it. */
public class AdSize {

    /**
     * Fixed at 50 dp; the real smart banner takes its height from the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int vpnheartbeat_heightDp;

    private AdSize(int heightDp) {
        this.vpnheartbeat_heightDp = heightDp;
    }
}
