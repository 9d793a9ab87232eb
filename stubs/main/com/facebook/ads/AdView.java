// Stand-in for the Facebook Audience Network SDK, com.facebook.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner: an empty slot of the ad size's height. */
public class AdView extends View implements Ad {

    /**
     * The placement id is ignored, while the real view requests ads with it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinimumHeight((int) (adSize.vpnheartbeat_heightDp * getResources().getDisplayMetrics().density));
    }

    public void loadAd() {
        // No network and no listener: the empty slot is the loaded banner.
    }
}
