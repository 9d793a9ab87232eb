/*
 * Runs a lucky-draw screen where a spinning panel stops on a slot index chosen by the server, then
 * an interstitial ad is shown before remaining VPN time is updated. initData loads the AdMob and
 * Facebook interstitials and fetches a first index with step 1. Each later Start click spins the
 * panel and requests a fresh index, and the panel stops only after both a 2-second timer and the
 * reply have arrived. When the panel reports result 0, or the button is tapped in the unget state,
 * showAd plays an interstitial. Its dismiss callback sends step 2 through addTime, which stores
 * the new total time in VPNHeartBeatLocalVpnService and animates the panel's counter up to it. The
 * fields vpnheartbeat_isAd, vpnheartbeat_isAdClick and vpnheartbeat_adStartTime carry ad state
 * between showAd, the ad listeners and the step 2 request.
 */
package vpn.master.unblock.proxy.vpnmaster.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import razerdp.basepopup.BasePopupWindow;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.Tips.VPNHeartBeatStarPopUp;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBaseActivity;
import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatBaseAppResponse;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatSSHttpUtil;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatUnifySubscriber;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatLuckyData;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatDeviceCuidUtil;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatEnyUtils;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatFileUtil;
import vpn.master.unblock.proxy.vpnmaster.widgets.VPNHeartBeatLuckyMonkeyPanelView;

/**
 * Implements the panel's listener so the panel can report OnFinish and ButtonChange back to this
 * screen; initListeners registers it with setListener.
 */
public class  VPNHeartBeatLuckyActivity extends VPNHeartBeatBaseActivity implements VPNHeartBeatLuckyMonkeyPanelView.LuckyLisntener {

    private ImageView vpnheartbeat_btn_back;
    public Button vpnheartbeat_btn_get;
    private VPNHeartBeatLuckyMonkeyPanelView vpnheartbeat_lucky_panel;
    /**
     * Facebook interstitial, created in initAd; showAd and the AdMob failure callbacks call it
     * directly, so they rely on initAd having run first.
     */
    InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd vpnheartbeat_AdGoogleInterstitial;
    private LinearLayout vpnheartbeat_container;
    public TextView timetxt;
    /**
     * On a failed AdMob load this listener asks the Facebook interstitial to load instead. It
     * flags a click when the ad leaves the app, and it logs each event.
     */
    private AdListener vpnheartbeat_AdGoogleInterstitialListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();

        }

        @Override
        public void onAdLeftApplication() {

            vpnheartbeat_isAdClick = 1;
            VPNHeartBeatFileUtil.writeLogAdContent("onAdLeftApplication:");
        }

        @Override
        public void onAdOpened() {
            VPNHeartBeatFileUtil.writeLogAdContent("onAdOpened:");
        }

        @Override
        public void onAdLoaded() {
            VPNHeartBeatFileUtil.writeLogAdContent("onAdLoaded:");
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            interstitialAd.loadAd();
            VPNHeartBeatFileUtil.writeLogAdContent("onAdFailedToLoad: " + i);
        }
    };
    /**
     * Wall-clock milliseconds when showAd last ran; both dismiss callbacks subtract it to get the
     * seconds sent with step 2.
     */
    private long vpnheartbeat_adStartTime = 0;

    View.OnClickListener vpnheartbeat_btnGetListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The first click reuses the index prefetched in initData instead of making a new
            // request, so if that request has not answered yet the panel stops on index 0, the
            // field's default.
            if (vpnheartbeat_isFirst) {
                vpnheartbeat_isFirst = false;
                vpnheartbeat_lucky_panel.startGame();
                Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long x) {
                                vpnheartbeat_lucky_panel.tryToStop(vpnheartbeat_luckyIndex);
                            }
                        });
            } else if (vpnheartbeat_lucky_panel.getGameState() == VPNHeartBeatLuckyMonkeyPanelView.GAME_STOPPING) {

                vpnheartbeat_lucky_panel.startGame();

                // Step 1 asks the server for the slot to stop on; secret is derived from the
                // device id and the same leftTime value that is sent alongside it.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("cuid", VPNHeartBeatDeviceCuidUtil.getDeviceUuid(VPNHeartBeatLuckyActivity.this));
                int leftTime = (int) VPNHeartBeatLocalVpnService.getLeftTime();
                params.put("left_time", leftTime);
                params.put("secret", VPNHeartBeatEnyUtils.getSecretStr(VPNHeartBeatDeviceCuidUtil.getDeviceUuid(VPNHeartBeatLuckyActivity.this), leftTime));
                params.put("step", 1);
                // Until an ad has been shown, seconds and clicked go out as -1; once
                // vpnheartbeat_isAd is true they are left out of step 1.
                if (!vpnheartbeat_isAd) {
                    params.put("seconds", -1);
                    params.put("clicked", -1);
                }


                // A one-element array lets the anonymous timer and HTTP callbacks share a mutable
                // flag. Whichever finishes first only sets it, and the second sees it set and
                // calls tryToStop. The panel therefore spins at least 2 seconds and stops on the
                // replied index. Example: a reply at 0.5 s sets the flag and the timer stops the
                // panel at 2 s; a reply at 3 s finds the flag already set by the timer and stops
                // the panel then.
                final boolean[] stop = {false};
                Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                if (stop[0]) {

                                    vpnheartbeat_lucky_panel.tryToStop(vpnheartbeat_luckyIndex);
                                } else {
                                    stop[0] = true;
                                }
                            }
                        });
                VPNHeartBeatSSHttpUtil.getLucky(params)
                        .subscribe(new VPNHeartBeatUnifySubscriber<VPNHeartBeatBaseAppResponse<VPNHeartBeatLuckyData>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // On failure the index falls back to 0 and the same two-party
                                // handshake decides who calls tryToStop.
                                if (stop[0]) {
                                    vpnheartbeat_luckyIndex = 0;
                                    vpnheartbeat_lucky_panel.tryToStop(vpnheartbeat_luckyIndex);
                                } else {
                                    vpnheartbeat_luckyIndex = 0;
                                    stop[0] = true;
                                }

                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onNext(VPNHeartBeatBaseAppResponse<VPNHeartBeatLuckyData> data) {

                                vpnheartbeat_luckyIndex = data.data.getIndex();
                                if (stop[0]) {

                                    vpnheartbeat_lucky_panel.tryToStop(vpnheartbeat_luckyIndex);
                                } else {
                                    stop[0] = true;
                                }
                            }
                        });
            } else if (vpnheartbeat_lucky_panel.getGameState() == VPNHeartBeatLuckyMonkeyPanelView.GAME_UNGET) {
                // observeOn the main thread posts the completion, so showAd runs after this click
                // handler returns rather than inside it.
                Observable.empty().observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                showAd();
                            }
                        }).subscribe();

            }
        }
    };
    /**
     * Set once an interstitial is shown and never cleared in this class; from then on step 2
     * carries seconds and clicked, and step 1 drops the -1 placeholders.
     */
    private boolean vpnheartbeat_isAd = false;
    /**
     * 1 when the current ad was clicked or left the app, otherwise 0; each showAd resets it so
     * every ad is counted separately.
     */
    private int vpnheartbeat_isAdClick = 0;
    private boolean vpnheartbeat_isFirst = true;
    /**
     * Slot index from the latest step 1 or step 2 reply, or 0 by default and after a failed step
     * 1; tryToStop receives it.
     */
    private int vpnheartbeat_luckyIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        final LinearLayout adlay= findViewById(R.id.adview);

        // An AdMob smart banner is added to the container first; a Facebook banner is added only
        // if this one fails to load.
        final AdView adView = new AdView(this.getApplicationContext());
        adView.setAdUnitId(this.getResources().getString(R.string.admob_banner));
        adView.setAdSize(AdSize.SMART_BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adlay.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The Facebook banner is added only while the container holds at most one child,
                // the AdMob view, so repeated failures do not stack Facebook banners.
                if (adlay.getChildCount() > 1) {
                    return;
                }
                final com.facebook.ads.AdView adViewf = new com.facebook.ads.AdView(VPNHeartBeatLuckyActivity.this.getApplicationContext(), VPNHeartBeatLuckyActivity.this.getResources().getString(R.string.facebook_banneradid), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                    adlay.addView(adViewf);
                    adViewf.loadAd();

            }
        });

        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        vpnheartbeat_btn_back = findViewById(R.id.vpnheartbeat_ico_back);
        vpnheartbeat_btn_get = findViewById(R.id.vpnheartbeat_btn_got);
        vpnheartbeat_lucky_panel = findViewById(R.id.vpnheartbeat_lucky_panel);
        timetxt = findViewById(R.id.timetxt);

    }

    /**
     * Shows the service's remaining time on the panel directly, without the step animation that
     * timeChange uses.
     */
    protected void loadData() {

        vpnheartbeat_lucky_panel.setLifeTime(VPNHeartBeatLocalVpnService.getLeftTime());
    }

    @Override
    protected void initData() {
        // Interstitials start loading before the first request, so an ad may be ready by the time
        // the first round ends.
        initAd();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cuid", VPNHeartBeatDeviceCuidUtil.getDeviceUuid(this));
        int leftTime = (int) VPNHeartBeatLocalVpnService.getLeftTime();

        params.put("left_time", leftTime);
        params.put("secret", VPNHeartBeatEnyUtils.getSecretStr(VPNHeartBeatDeviceCuidUtil.getDeviceUuid(this), leftTime));
        params.put("step", 1);
        // No ad has been shown yet at this point, so the -1 placeholders are always sent.
        params.put("seconds", -1);
        params.put("clicked", -1);
        VPNHeartBeatSSHttpUtil.getLucky(params)
                .subscribe(new VPNHeartBeatUnifySubscriber<VPNHeartBeatBaseAppResponse<VPNHeartBeatLuckyData>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(VPNHeartBeatBaseAppResponse<VPNHeartBeatLuckyData> data) {

                        // Only stores the index for the first click; the panel is not started
                        // until the Start button is pressed.
                        vpnheartbeat_luckyIndex = data.data.getIndex();
                    }
                });

    }


    @Override
    protected void initListeners() {
        vpnheartbeat_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        vpnheartbeat_btn_get.setOnClickListener(vpnheartbeat_btnGetListener);
        vpnheartbeat_lucky_panel.setListener(this);

    }

    @Override
    public void OnFinish(int result) {

        // Only result 0 leads to an ad. After 1 second the panel is marked stopping and an
        // interstitial is shown. The reward request is sent when that ad is dismissed, or at once
        // when neither ad is loaded.
        if (result == 0) {
            Observable.timer(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            vpnheartbeat_lucky_panel.setGameState(VPNHeartBeatLuckyMonkeyPanelView.GAME_STOPPING);
                            showAd();
                        }
                    });
        }
    }

    @Override
    public void ButtonChange(int result) {
        // Both branches sit under the null check; the button shows get_it_now in the GAME_UNGET
        // state and start in every other state.
        if (vpnheartbeat_btn_get != null)
            if (result == VPNHeartBeatLuckyMonkeyPanelView.GAME_UNGET) {
                vpnheartbeat_btn_get.setBackground(getResources().getDrawable(R.drawable.get_it_now));
            } else {
                vpnheartbeat_btn_get.setBackground(getResources().getDrawable(R.drawable.start));
            }
    }


    /**
     * Shows the AdMob interstitial when it is loaded, otherwise the Facebook one. Sets the ad flag
     * so later requests carry seconds and clicked. With neither loaded, step 2 goes without an ad.
     */
    private void showAd() {
        // The AdMob interstitial is preferred; the Facebook branch dereferences interstitialAd
        // without a null check.
        if (null != vpnheartbeat_AdGoogleInterstitial && vpnheartbeat_AdGoogleInterstitial.isLoaded()) {
            vpnheartbeat_AdGoogleInterstitial.show();
            vpnheartbeat_isAd = true;
        } else if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            vpnheartbeat_isAd = true;
        } else {
            // No ad to show means no dismiss callback, so step 2 is sent now.
            OnAdClosed(0, 0);
        }
        // Start time and click flag are set after the show call so the dismiss callback measures
        // this ad; in the no-ad branch OnAdClosed has already run with zeros.
        vpnheartbeat_adStartTime = System.currentTimeMillis();
        vpnheartbeat_isAdClick = 0;


    }

    private void initAd() {
        MobileAds.initialize(this, getString(R.string.admob_appid));
        vpnheartbeat_AdGoogleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_interstitialadid));
        vpnheartbeat_AdGoogleInterstitial.setAdUnitId(getString(R.string.admob_interstital));
        AdRequest adRequest = new AdRequest.Builder().build();
        vpnheartbeat_AdGoogleInterstitial.loadAd(adRequest);
        vpnheartbeat_AdGoogleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading right after dismissal gives the next showAd a chance to find a loaded
                // ad.
                AdRequest adRequest = new AdRequest.Builder().build();

                vpnheartbeat_AdGoogleInterstitial.loadAd(adRequest);

                // The cast applies to the millisecond difference before the division, so seconds
                // are truncated to whole seconds: 7,900 ms gives 7.
                OnAdClosed(vpnheartbeat_isAdClick, (int) (System.currentTimeMillis() - vpnheartbeat_adStartTime) / 1000);
            }

            @Override
            public void onAdLeftApplication() {
                vpnheartbeat_isAdClick = 1;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // When the AdMob interstitial fails to load, the Facebook one is loaded so
                // showAd's fallback branch has an ad to show.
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

                // Reloads for the next round before step 2 is sent, matching the AdMob dismiss
                // path.
                interstitialAd.loadAd();

                OnAdClosed(vpnheartbeat_isAdClick, (int) (System.currentTimeMillis() - vpnheartbeat_adStartTime) / 1000);

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Facebook reports clicks directly; AdMob's counterpart in this class is
                // onAdLeftApplication.
                vpnheartbeat_isAdClick = 1;
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }

    /**
     * Both interstitial dismiss callbacks and showAd's no-ad branch end here, and each asks
     * addTime to show the star popup.
     */
    private void OnAdClosed(int clicked, int seconds) {
        addTime(clicked, seconds, true);

    }

    private void timeChange(final int lastTime) {


        // offset is the step per 30 ms tick that spreads the gain over about 33 ticks, roughly one
        // second. Example: lastTime 100 and a new left time of 3,400 give offset 100, so the ticks
        // show 100, 200 and onward up to 3,400 at tick 33. Integer division gives offset 0 for a
        // gain under 33, so the value stays at lastTime until the final set.
        final int offset = ((int) VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime - lastTime) / 33;
        Observable.interval(30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                        float nowTime = lastTime + offset * aLong;
                        vpnheartbeat_lucky_panel.setLifeTime(nowTime);
                        // Stops after tick 33 or once the target is reached, then sets the exact
                        // value so rounding in offset leaves no gap. If the time went down, tick 0
                        // already meets the condition.
                        if (aLong > 33 || nowTime >= VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime) {
                            unsubscribe();
                            vpnheartbeat_lucky_panel.setLifeTime(VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime);
                        }
                    }
                });


    }


    private void addTime(int clicked, int seconds, final boolean isStarShow) {
        // Captured before the request, because setLeftTime in onNext replaces the value and the
        // animation must start from the old one.
        final int lastTime = (int) VPNHeartBeatLocalVpnService.getLeftTime();

        final VPNHeartBeatStarPopUp popUp = new VPNHeartBeatStarPopUp(this, 3);

        // Dismissing the popup, including by the 2-second timer below, starts the counter
        // animation from the old time.
        popUp.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                timeChange(lastTime);

            }
        });

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cuid", VPNHeartBeatDeviceCuidUtil.getDeviceUuid(this));
        // seconds and clicked are sent only after an ad has been shown, so a no-ad round omits
        // them instead of sending zeros.
        if (vpnheartbeat_isAd) {
            params.put("seconds", seconds);
            params.put("clicked", clicked);
        }

        int leftTime = (int) VPNHeartBeatLocalVpnService.getLeftTime();
        params.put("left_time", leftTime);
        // Step 2 claims the reward; the reply carries the total time, the star count and the next
        // index.
        params.put("step", 2);
        params.put("secret", VPNHeartBeatEnyUtils.getSecretStr(VPNHeartBeatDeviceCuidUtil.getDeviceUuid(this), leftTime));
        VPNHeartBeatSSHttpUtil.getLucky(params)
                .subscribe(new VPNHeartBeatUnifySubscriber<VPNHeartBeatBaseAppResponse<VPNHeartBeatLuckyData>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // On failure the panel is still set to GAME_STOPPING, the state in which
                        // the click handler allows a new spin.
                        vpnheartbeat_lucky_panel.setGameState(VPNHeartBeatLuckyMonkeyPanelView.GAME_STOPPING);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(VPNHeartBeatBaseAppResponse<VPNHeartBeatLuckyData> data) {
                        // The button stays disabled for the 2 seconds the popup is up, so no new
                        // round can start meanwhile.
                        vpnheartbeat_btn_get.setEnabled(false);
                        // Replaces the service's remaining time with the server's total;
                        // timeChange then animates from lastTime up to this value.
                        VPNHeartBeatLocalVpnService.setLeftTime(data.data.getTotal_time());
                        vpnheartbeat_lucky_panel.setGameState(VPNHeartBeatLuckyMonkeyPanelView.GAME_STOPPING);
                        popUp.setRank(data.data.getStars());
                        if (isStarShow) {
                            popUp.showPopupWindow();
                        } else {
                            timeChange(lastTime);
                        }
                        vpnheartbeat_luckyIndex = data.data.getIndex();
                        Observable.timer(2, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        vpnheartbeat_btn_get.setEnabled(true);
                                        // Dismissing here fires the listener set above, which runs
                                        // timeChange; when isStarShow is false the popup was never
                                        // shown and timeChange already ran in the else branch.
                                        popUp.dismiss();
                                    }
                                });

                    }
                });
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_activity_lucky;
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared before super.onDestroy so a late ad dismissal cannot call
        // OnAdClosed and send step 2 for a destroyed screen.
        vpnheartbeat_AdGoogleInterstitial.setAdListener(null);
        interstitialAd.setAdListener(null);
        super.onDestroy();

    }
}
