// Stand-in for the Facebook Audience Network SDK, com.facebook.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.facebook.ads;

/** A banner size; the stand-in banner keeps its height free for it. */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int vpnheartbeat_heightDp;

    private AdSize(int heightDp) {
        this.vpnheartbeat_heightDp = heightDp;
    }
}
