// Stand-in for the Google Mobile Ads SDK (AdMob), com.google.android.gms.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A banner: an empty slot of the ad size's height; loading reports onAdLoaded. */
public class AdView extends View {

    private AdListener vpnheartbeat_listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // No network: the unit id names nothing here.
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.vpnheartbeat_heightDp * getResources().getDisplayMetrics().density));
    }

    /** As tall as the ad size, not as tall as the room it is offered. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Ignores the request and always reports onAdLoaded; the real view loads over the network, can
     * report onAdFailedToLoad and needs the ad size and unit id set first.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.vpnheartbeat_listener = listener;
    }
}
