/*
 * Shows a splash screen, starts loading two interstitial ads and, after a three-second delay, asks
 * the server for a VPNHeartBeatSsUrl before moving on. initData starts ad loading and posts
 * getSSUrl on a Handler. getSSUrl retries failed requests against SERVER_BASE_IP_ADDRESS until
 * vpnheartbeat_count reaches MAX_COUNT. Success and final failure both end in startMainActivity,
 * which passes vpnheartbeat_data as an extra, shows whichever interstitial is ready, and finishes
 * this screen. onDestroy removes the delayed fetch if it has not yet run.
 */
package vpn.master.unblock.proxy.vpnmaster.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import razerdp.basepopup.BasePopupWindow;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.Tips.VPNHeartBeatCommonPopup;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatAppGlobal;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBaseActivity;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatApiFactory;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatBaseAppResponse;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatSSHttpUtil;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatUnifySubscriber;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatSsUrl;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatFileUtil;

public class VPNHeartBeatWelcomeActivity extends VPNHeartBeatBaseActivity {

    TextView vpnheartbeat_maintxt;
    private com.google.android.gms.ads.InterstitialAd vpnheartbeat_AdGoogleInterstitial;
    /**
     * Logs each ad lifecycle event through VPNHeartBeatFileUtil, and calls startMainActivity when
     * the ad is closed.
     */
    private AdListener vpnheartbeat_AdGoogleInterstitialListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            VPNHeartBeatFileUtil.writeLogAdContent("onAdClosed:" );
            startMainActivity();
        }

        @Override
        public void onAdLeftApplication() {
            VPNHeartBeatFileUtil.writeLogAdContent("onAdLeftApplication:" );
        }

        @Override
        public void onAdOpened() {
            VPNHeartBeatFileUtil.writeLogAdContent("onAdOpened:" );
        }

        @Override
        public void onAdLoaded() {
            VPNHeartBeatFileUtil.writeLogAdContent("onAdLoaded:" );
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            VPNHeartBeatFileUtil.writeLogAdContent("onAdFailedToLoad: " + errorCode);
        }
    };

    InterstitialAd interstitialAd;
    /**
     * Counts retries already made. Trace with MAX_COUNT 2: the first failure sees 0 and retries,
     * the second sees 1 and retries, and the third sees 2 and falls through to startMainActivity,
     * so at most three requests are sent.
     */
    private int vpnheartbeat_count = 0;
    private Handler vpnheartbeat_handler;

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        hideStatusBar();
    }


    /**
     * Keeps this empty instance if every request fails, so startMainActivity still has an object
     * to put in the intent.
     */
    private VPNHeartBeatSsUrl vpnheartbeat_data = new VPNHeartBeatSsUrl();

    @Override
    protected void initListeners() {

    }

    private static final int MAX_COUNT = 2;

    private void getSSUrl() {
        VPNHeartBeatSSHttpUtil.getSSUrl(this)
                .subscribe(new VPNHeartBeatUnifySubscriber<VPNHeartBeatBaseAppResponse<VPNHeartBeatSsUrl>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (vpnheartbeat_count < MAX_COUNT) {
                            // Resets the API factory before switching SERVER_BASE, so the retry is
                            // built against the IP address instead of the previous base.
                            VPNHeartBeatApiFactory.reset();
                            VPNHeartBeatAppGlobal.SERVER_BASE = VPNHeartBeatAppGlobal.SERVER_BASE_IP_ADDRESS;
                            getSSUrl();
                            vpnheartbeat_count++;
                        } else {
                            startMainActivity();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(VPNHeartBeatBaseAppResponse<VPNHeartBeatSsUrl> ssUrl) {
                        // An errCode of "1001" shows a blocking popup instead of continuing.
                        // Dismissing it ends the process, so the main activity is never opened on
                        // this path.
                        if ("1001".equals(ssUrl.errCode)) {

                            VPNHeartBeatCommonPopup denyPopup = new VPNHeartBeatCommonPopup(VPNHeartBeatWelcomeActivity.this, getString(R.string.deny_tip), getString(R.string.deny_tip_button));
                            denyPopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    System.exit(0);
                                }
                            });
                            denyPopup.showPopupWindow();
                        } else {
                            // Stores the payload before startMainActivity, because that method
                            // reads vpnheartbeat_data when it builds the intent.
                            vpnheartbeat_data = ssUrl.data;
                            startMainActivity();
                        }

                    }
                });

    }

    @Override
    protected void initData() {

        // Ads start loading before the delayed fetch, which gives them at least the three-second
        // delay to become ready before startMainActivity tries to show one.
        initAd();
        vpnheartbeat_maintxt = findViewById(R.id.vpnheartbeat_maintxt);
        Typeface fontFace = Typeface.createFromAsset(this.getAssets(), "font1.ttf");
        vpnheartbeat_maintxt.setTypeface(fontFace);
        vpnheartbeat_handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getSSUrl();
            }
        };
        // The fetch runs three seconds after the screen appears. onDestroy cancels it through the
        // same handler.
        vpnheartbeat_handler.postDelayed(runnable, 3000);


    }

    private void initAd() {
        MobileAds.initialize(this, getString(R.string.admob_appid));
        vpnheartbeat_AdGoogleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_interstitialadid));
        vpnheartbeat_AdGoogleInterstitial.setAdUnitId(getString(R.string.admob_interstital));
        vpnheartbeat_AdGoogleInterstitial.loadAd(new AdRequest.Builder().build());
        // When the com.google.android.gms interstitial is closed, it reloads for the next time. If
        // it fails to load, the com.facebook.ads interstitial is reloaded as a fallback.
        vpnheartbeat_AdGoogleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //广告关闭后再次加载广告
                vpnheartbeat_AdGoogleInterstitial.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                interstitialAd.loadAd();

            }
        });
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads after dismissal so a fresh ad is available for a later show.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("fail", "to load" + error.getErrorCode() + "::");

            }

            @Override
            public void onAdLoaded(Ad ad) {


            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_activity_welcome;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending getSSUrl runnable so no request or activity start fires after this
        // screen is destroyed.
        vpnheartbeat_handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Starts the main activity first, then shows an interstitial, then finishes this screen. The
     * com.google.android.gms ad is preferred when isLoaded reports true; otherwise the
     * com.facebook.ads ad is shown.
     */
    private void startMainActivity() {
        Intent intent = new Intent(VPNHeartBeatWelcomeActivity.this, VPNHeartBeatMainActivity.class);
        intent.putExtra("welTomain", vpnheartbeat_data);
        startActivity(intent);
        if (vpnheartbeat_AdGoogleInterstitial.isLoaded()) {
            vpnheartbeat_AdGoogleInterstitial.show();
        } else {
            interstitialAd.show();
        }
        finish();
    }
}
