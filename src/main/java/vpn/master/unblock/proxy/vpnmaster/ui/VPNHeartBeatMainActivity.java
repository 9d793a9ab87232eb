/*
 * Runs the VPN main screen. It shows the remaining connection time, starts and stops the local VPN
 * service, switches servers and adds time after a rewarded video, while also showing banner and
 * interstitial ads from the Google and Facebook ad SDKs. Connection state lives in static fields
 * of VPNHeartBeatLocalVpnService: running, connected, inited, left time and proxy URL. This
 * activity both reads and writes them, and the service reports back through the status, time and
 * progress callbacks. Server data comes from an intent extra or a JSON copy in preferences and
 * marks the service as initialised, which the connect and add-time actions require.
 */
package vpn.master.unblock.proxy.vpnmaster.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import razerdp.basepopup.BasePopupWindow;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import vpn.master.unblock.proxy.vpnmaster.DynamicSineWaveView;
import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.Tips.VPNHeartBeatFirstPopup;
import vpn.master.unblock.proxy.vpnmaster.Tips.VPNHeartBeatRunOutPopUp;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBaseActivity;
import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatBaseAppResponse;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatSSHttpUtil;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatUnifySubscriber;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatSsUrl;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatDeviceCuidUtil;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatEnyUtils;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatFileUtil;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatNetUtils;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatPackageUtils;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatRatingGuideToast;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSPUtil;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatTimeUtils;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatToastUtil;
import vpn.master.unblock.proxy.vpnmaster.widgets.VPNHeartBeatArcProgress;

/**
 * Receives service callbacks (status, log, toast, time, disconnect), arc progress callbacks
 * (progress, speed, success) and rewarded video callbacks, so each of these listener roles points
 * at this one activity.
 */
public class VPNHeartBeatMainActivity extends VPNHeartBeatBaseActivity implements VPNHeartBeatLocalVpnService.onStatusChangedListener, VPNHeartBeatArcProgress.onStatusListener, RewardedVideoAdListener {

    /**
     * Set in onActivityResult when the server changes while connected; OnDisconect reads it to
     * start the service again with the new proxy URL, then clears it so only one restart happens.
     */
    public static boolean vpnheartbeat_isRestart;
    DynamicSineWaveView vpnheartbeat_wavesView;
    private VPNHeartBeatArcProgress vpnheartbeat_progress; // 进度条
    private ToggleButton vpnheartbeat_button_connect;
    private TextView vpnheartbeat_timetext;
    private TextView vpnheartbeat_text_address, vpnheartbeat_text_watch_ad, vpnheartbeat_text_add_time, vpnheartbeat_text_progress, appname, addtimehed, watchadhed;
    private LinearLayout vpnheartbeat_server_address; // 切换线路
    private ImageView vpnheartbeat_menu, vpnheartbeat_btn_drawer_moreapp, vpnheartbeat_img_country;
    private ImageView vpnheartbeat_mBtnDrawerSug, vpnheartbeat_mBtnDrawerLike, vpnheartbeat_mBtnDrawerUpdate;
    private LinearLayout vpnheartbeat_con_ads_time, vpnheartbeat_con_add_time; // 看广告赚取流量

    /**
     * Request code for the system VPN consent screen; onActivityResult tells it apart from request
     * code 0, which the server list uses.
     */
    private static final int START_VPN_SERVICE_REQUEST_CODE = 1985;
    private com.google.android.gms.ads.InterstitialAd vpnheartbeat_AdGoogleInterstitial; // admob commercial
    com.facebook.ads.InterstitialAd interstitialAd;


    /**
     * When setListenerAd finds the AdMob interstitial already created, it installs this listener
     * in place of initAd's; each event is written to the ad log, and on close loadAd fetches the
     * next ad so a later showAd has one ready.
     */
    private AdListener vpnheartbeat_AdGoogleInterstitialListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            VPNHeartBeatFileUtil.writeLogAdContent("onAdClosed:");
            loadAd();
        }

        @Override
        public void onAdLeftApplication() {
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
            VPNHeartBeatFileUtil.writeLogAdContent("onAdFailedToLoad: " + i);
        }
    };

    /**
     * isInit has its own side effect: when the service is not initialised it opens the welcome
     * screen and finishes this activity, and the else branch then only re-syncs the toggle with
     * the service flags.
     */
    private View.OnClickListener addTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isInit()) {
                startLuckyActivity();
            } else {
                setConnectStatusWithoutSuccess();
            }
        }
    };
    // 点击连接，小球爬动
    private View.OnClickListener vpnheartbeat_connectListener = new View.OnClickListener() {
        // A ToggleButton has already flipped its checked state when onClick runs, so isChecked is
        // the state the user asked for. The listener acts only when that state differs from the
        // service's running flag. Starting goes through VpnService consent: prepare returns null
        // when consent is already held, so the service starts at once; otherwise the consent
        // screen opens and onActivityResult finishes the job. Stopping clears the running flag and
        // shows an interstitial.
        public void onClick(View v) {
            if (VPNHeartBeatNetUtils.isNetworkReachable(VPNHeartBeatMainActivity.this)) {
                if (isInit()) {
                    if (VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime > 0) {
                        boolean isChecked = vpnheartbeat_button_connect.isChecked();
                        if (VPNHeartBeatLocalVpnService.vpnheartbeat_IsRunning != isChecked) {
                            if (isChecked) {
                                Intent vpnIntent = VPNHeartBeatLocalVpnService.prepare(VPNHeartBeatMainActivity.this);
                                if (vpnIntent == null) {
                                    startVPNService();
                                } else {
                                    startActivityForResult(vpnIntent, START_VPN_SERVICE_REQUEST_CODE);
                                }
                            } else {
                                VPNHeartBeatLocalVpnService.setVpnheartbeat_IsRunning(false);
                                showAd();
                            }
                        }
                    } else {
                        // With no time left the connect request is refused: onTimeChange shows the
                        // run-out popup, unless the arc is animating time, and the toggle and wave
                        // are reset.
                        onTimeChange(VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime);
                        vpnheartbeat_button_connect.setChecked(false);
                        vpnheartbeat_wavesView.stopAnimation();

                    }
                    // Re-syncs the toggle, arc and wave with the service's running flag whatever
                    // branch ran above.
                    setConnectStatusOnSuccess();
                } else {
                    setConnectStatusWithoutSuccess();
                }
            } else {
                // Offline: shows the network warning and forces both service flags to false so the
                // UI and the service agree on a disconnected state.
                VPNHeartBeatNetUtils.isNetworkWrong(VPNHeartBeatMainActivity.this);
                vpnheartbeat_button_connect.setChecked(false);
                vpnheartbeat_wavesView.stopAnimation();
                VPNHeartBeatLocalVpnService.setVpnheartbeat_IsRunning(false);
                VPNHeartBeatLocalVpnService.setIsConnect(false);
                setConnectStatusWithoutSuccess();
            }
        }
    };
    /**
     * Server record last applied by getSSUrl; it stays null when neither the intent nor
     * preferences give a usable one.
     */
    private VPNHeartBeatSsUrl vpnheartbeat_data = null;
    /**
     * Holds the formatted left-time text last pushed to both the arc tips and the time label by
     * timeChange.
     */
    private String vpnheartbeat_leftTime = "0";
    private com.google.android.gms.ads.reward.RewardedVideoAd vpnheartbeat_mRewardedVideoAd;
    /**
     * Taps do nothing until the rewarded video has finished loading; onRewardedVideoAdClosed and
     * initListeners are the only places that request one.
     */
    private View.OnClickListener watchAdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (vpnheartbeat_mRewardedVideoAd != null && vpnheartbeat_mRewardedVideoAd.isLoaded()) {
                vpnheartbeat_mRewardedVideoAd.show();
            }
        }
    };

    // 激励视频关闭后重新加载
    @Override
    public void onRewardedVideoAdClosed() {
        // Requests the next rewarded video right after one closes, so the watch-ad tap can show
        // again.
        vpnheartbeat_mRewardedVideoAd.loadAd(getString(R.string.admob_rewarded), new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Captured before the server call so addTimeAnim can count up from the old value to the
        // new one.
        final float leftTimeOri = VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime;

        VPNHeartBeatSSHttpUtil.checkInstall().subscribe(new VPNHeartBeatUnifySubscriber<VPNHeartBeatBaseAppResponse<Integer>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }

            @Override
            public void onCompleted() {

            }

            // The new left time is the value the install check returns plus a fixed bonus. When
            // the request fails, onError only defers to the base subscriber and the time is
            // unchanged.
            @Override
            public void onNext(final VPNHeartBeatBaseAppResponse<Integer> response) {
                // 加上 7200 秒 时间
                VPNHeartBeatLocalVpnService.setLeftTime(response.data + 7200);
                // setLeftTime has already stored the new total, so the animation runs from
                // leftTimeOri up to the service's current value.
                addTimeAnim((int) leftTimeOri);
            }
        });

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity's onCreate runs first; hiding the status bar after it keeps the
        // full-screen change applied to the window that was set up there.
        super.onCreate(savedInstanceState);
        hideStatusBar(); // 隐藏状态栏
    }

    @Override
    @SuppressLint("InlinedApi")
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_activity_main;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    protected void onDestroy() {
        // The arc listener is a static setter, so clearing it and removing this activity from the
        // service's listener list stops later callbacks from reaching a destroyed activity;
        // reduceTimeVoid is also called from OnDisconect.
        VPNHeartBeatArcProgress.setListener(null);
        vpnheartbeat_server_address.setOnClickListener(null);
        vpnheartbeat_con_add_time.setOnClickListener(null);
        vpnheartbeat_button_connect.setOnClickListener(null);
        VPNHeartBeatLocalVpnService.removeOnStatusChangedListener(this);
        VPNHeartBeatSSHttpUtil.reduceTimeVoid(this);

        destoryAd();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Puts an AdMob smart banner in the container first. If it fails to load, a Facebook
        // banner is added as a second child, and the child count check stops repeated failures
        // from adding more than one fallback.
        final LinearLayout adlay = findViewById(R.id.adView);
        AdView adView = new AdView(getApplicationContext());
        adView.setAdUnitId(this.getResources().getString(R.string.admob_banner));
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.loadAd(new AdRequest.Builder().build());
        adlay.addView(adView);
        adView.setAdListener(new AdListener() {
            // 当广告没加载出来显示facebook广告banner时的监听
            @Override
            public void onAdFailedToLoad(int i) {
                if (adlay.getChildCount() > 1) {
                    return;
                }
                com.facebook.ads.AdView fadView = new com.facebook.ads.AdView(getApplicationContext(), getResources().getString(R.string.facebook_banneradid), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adlay.addView(fadView);
                fadView.loadAd();
            }
        });

        vpnheartbeat_button_connect = findViewById(R.id.condisstate);

        vpnheartbeat_server_address = findViewById(R.id.locationlay);
        vpnheartbeat_con_ads_time = findViewById(R.id.watchadmain);
        vpnheartbeat_con_add_time = findViewById(R.id.addtimemain);
        vpnheartbeat_progress = findViewById(R.id.arc_progress);
        vpnheartbeat_timetext = findViewById(R.id.timetext);
        vpnheartbeat_text_address = findViewById(R.id.item_text_address); // 显示服务器名
        vpnheartbeat_text_watch_ad = findViewById(R.id.watchadvalue);
        vpnheartbeat_text_add_time = findViewById(R.id.addtimevalue);
        vpnheartbeat_text_progress = findViewById(R.id.connectprogress);

        vpnheartbeat_mBtnDrawerSug = findViewById(R.id.share_app);
        vpnheartbeat_mBtnDrawerLike = findViewById(R.id.rate_app);
        vpnheartbeat_mBtnDrawerUpdate = findViewById(R.id.update_app);
        vpnheartbeat_btn_drawer_moreapp = findViewById(R.id.more_app);
        vpnheartbeat_wavesView = findViewById(R.id.view_sine_wave);
        appname = findViewById(R.id.appname);
        addtimehed = findViewById(R.id.addtimehed);
        watchadhed = findViewById(R.id.watchadhed);


        // Stroke width is 2 dp converted to pixels, for example 4 px on a screen with density 2.0.
        float strokeWidth = dipToPixels(this, 2);
        // The first wave has colour 0 and stroke 0; the second is drawn in thirdcolor with the 2
        // dp stroke.
        vpnheartbeat_wavesView.addWave(0.5f, 0.5f, 0, 0, 0);
        vpnheartbeat_wavesView.addWave(0.6f, 4f, 0.2f, getResources().getColor(R.color.thirdcolor), strokeWidth);
        vpnheartbeat_wavesView.setBaseWaveAmplitudeScale(1.0f);

        vpnheartbeat_mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        vpnheartbeat_mRewardedVideoAd.setRewardedVideoAdListener(this);
        Typeface appNameFont = Typeface.createFromAsset(getAssets(), "font1.ttf");
        Typeface textFont = Typeface.createFromAsset(getAssets(), "font4.ttf");
        appname.setTypeface(appNameFont);
        vpnheartbeat_timetext.setTypeface(textFont);
        vpnheartbeat_text_progress.setTypeface(textFont);
        vpnheartbeat_button_connect.setTypeface(textFont);
        vpnheartbeat_text_watch_ad.setTypeface(textFont);
        vpnheartbeat_text_add_time.setTypeface(textFont);
        addtimehed.setTypeface(textFont);
        watchadhed.setTypeface(textFont);

        // 隔100ms开启波浪动画，再隔100ms停止
        new Handler().postDelayed(new Runnable() {
            public void run() {
                vpnheartbeat_wavesView.startAnimation();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        vpnheartbeat_wavesView.stopAnimation();
                    }
                }, 100);
            }
        }, 100);
    }

    /**
     * applyDimension multiplies the dip value by the display density; for example 2 dp at density
     * 3.0 gives 6 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }


    @Override
    protected void initListeners() {
        // The first rewarded video is requested here, so watchAdListener has something to show
        // once it finishes loading.
        vpnheartbeat_mRewardedVideoAd.loadAd(getString(R.string.admob_rewarded), new AdRequest.Builder().build());

        // Registers with the service and the arc; onDestroy undoes both registrations.
        VPNHeartBeatLocalVpnService.addOnStatusChangedListener(this);
        VPNHeartBeatArcProgress.setListener(this);

        // 服务器选择
        vpnheartbeat_server_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mCountryIntent = new Intent(VPNHeartBeatMainActivity.this, VPNHeartBeatListActivity.class);
                // Request code 0 marks the server list result; onActivityResult reads its ssurl
                // and address_name extras. An interstitial is shown at the same time the list
                // opens.
                startActivityForResult(mCountryIntent, 0);
                showAd();
            }
        });

        // 看广告赚取时间
        vpnheartbeat_con_ads_time.setOnClickListener(watchAdListener);

        // 加时间
        vpnheartbeat_con_add_time.setOnClickListener(addTimeListener);

        // 连接 / 断开
        vpnheartbeat_button_connect.setOnClickListener(vpnheartbeat_connectListener);

        // Must run after the interstitial objects exist to have any effect, because setListenerAd
        // skips whichever one is still null.
        setListenerAd();

        // 分享该应用
        vpnheartbeat_mBtnDrawerSug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure while building or launching the share chooser is swallowed, so the
                // tap simply does nothing.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareBody = "\nLet me recommend you this application\n\n";
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n");
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {
                }
            }
        });

        // 五星好评
        vpnheartbeat_mBtnDrawerLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VPNHeartBeatRatingGuideToast.fiveStarsGuideClick(VPNHeartBeatMainActivity.this, "");
            }
        });

        // 更新
        vpnheartbeat_mBtnDrawerUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VPNHeartBeatPackageUtils.goToGooogleStore(VPNHeartBeatMainActivity.this);
            }
        });

        // 更多应用
        vpnheartbeat_btn_drawer_moreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the store app's market scheme first; with no app to handle it,
                // ActivityNotFoundException leads to the same publisher search on the web.
                String publishername = VPNHeartBeatMainActivity.this.getString(R.string.publisher_name);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publishername)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + publishername)));
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Offline only produces a warning here; the stored left time is still shown and the toggle
        // is synced with the service flags.
        if (!VPNHeartBeatNetUtils.isNetworkReachable(this)) {
            VPNHeartBeatNetUtils.isNetworkWrong(this);
        }
        vpnheartbeat_progress.setTipsText(VPNHeartBeatTimeUtils.getLeftTime(VPNHeartBeatLocalVpnService.getLeftTime()));
        vpnheartbeat_timetext.setText(VPNHeartBeatTimeUtils.getLeftTime(VPNHeartBeatLocalVpnService.getLeftTime()));
        setConnectStatusWithoutSuccess();
    }

    private class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    @Override
    protected void initData() {
        // Restores the left time saved under "lefttime", defaulting to 3600 on first run, before
        // anything else reads the service's value.
        VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime = (float) VPNHeartBeatSPUtil.getPreferences().get(this, "lefttime", 3600.f);

        // initAd must run before loadAd, which does nothing while the interstitial fields are
        // null; getSSUrl comes last because it updates the time label and may show the first-user
        // popup.
        if (VPNHeartBeatNetUtils.isNetworkReachable(this)) {
            initAd();
            initAnaylics();
            loadAd();
            VPNHeartBeatNetUtils.isNetworkConnected(this);
            getSSUrl();
        } else {
            VPNHeartBeatNetUtils.isNetworkWrong(this);
            vpnheartbeat_button_connect.setChecked(false);
            VPNHeartBeatLocalVpnService.setVpnheartbeat_IsRunning(false);
            VPNHeartBeatLocalVpnService.setIsConnect(false);
            setConnectStatusWithoutSuccess();

        }

    }

    /**
     * An intent record wins only when it has a non-empty URL and a non-negative left time, and it
     * is then saved as JSON under "default_ssurl" for later launches. Otherwise the saved record
     * is used with its left time replaced by the stored "lefttime" float cast to int (3599.7
     * becomes 3599). Any failure on that path is swallowed, and since this method never sets
     * vpnheartbeat_isInited itself, isInit later sends the user to the welcome screen.
     */
    private void getSSUrl() {
        Gson gson = new Gson();
        if (getIntent() != null && getIntent().getSerializableExtra("welTomain") != null) {
            vpnheartbeat_data = (VPNHeartBeatSsUrl) getIntent().getSerializableExtra("welTomain");
            if (!TextUtils.isEmpty(vpnheartbeat_data.getSsUrl()) && vpnheartbeat_data.getLeft_time() >= 0) {
                initSSurl(vpnheartbeat_data);
                VPNHeartBeatSPUtil.getPreferences().put(this, "default_ssurl", gson.toJson(vpnheartbeat_data));
                return;
            }
        }
        try {
            vpnheartbeat_data = gson.fromJson((String) VPNHeartBeatSPUtil.getPreferences().get(this, "default_ssurl", ""), VPNHeartBeatSsUrl.class);
            vpnheartbeat_data.setLeft_time((int) (float) VPNHeartBeatSPUtil.getPreferences().get(this, "lefttime", 3600.f));
            initSSurl(vpnheartbeat_data);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Defaults stand in for fields that throw: an empty URL, a left time of -1 that skips
     * setLeftTime, and "America" as the label. The proxy URL is stored only after passing through
     * xorPass, keyed by the device UUID.
     */
    private void initSSurl(VPNHeartBeatSsUrl vpnheartbeat_data) {
        String vpnheartbeat_ssurl = "";
        int vpnheartbeat_Lefttime = -1;
        String addressName = "America";
        int isNewUser = 0;

        try {
            vpnheartbeat_ssurl = VPNHeartBeatEnyUtils.xorPass(VPNHeartBeatDeviceCuidUtil.getDeviceUuid(this), vpnheartbeat_data.getSsUrl());
            vpnheartbeat_Lefttime = vpnheartbeat_data.getLeft_time();
            addressName = vpnheartbeat_data.getAddress_name();
            isNewUser = vpnheartbeat_data.getIs_new_user();
            vpnheartbeat_data.getEnjoy_unread_times();
        } catch (Exception x) {
        }

        VPNHeartBeatLocalVpnService.vpnheartbeat_ProxyUrl = vpnheartbeat_ssurl;
        // A negative value means no usable time came with the record, so the service keeps the
        // time restored in initData.
        if (vpnheartbeat_Lefttime >= 0) {
            VPNHeartBeatLocalVpnService.setLeftTime(vpnheartbeat_Lefttime);
        }
        if (vpnheartbeat_text_address != null) {
            vpnheartbeat_text_address.setText(addressName);
        }

        // The first-user popup appears only when the record's is_new_user field equals 1.
        if (isNewUser == 1) {
            VPNHeartBeatFirstPopup window = new VPNHeartBeatFirstPopup(this);
            window.showPopupWindow();
        }

        VPNHeartBeatSPUtil.getPreferences().put(this, "default_serverid", vpnheartbeat_data.getServer_id());
        // Refreshes the time display from the service value, which may have just been replaced
        // above.
        onTimeChange(VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime);

        // Set last, after the proxy URL and time are in place; isInit reads this flag to allow the
        // connect and add-time actions.
        VPNHeartBeatLocalVpnService.vpnheartbeat_isInited = true;
    }

    /**
     * Passes false, which makes setConnectStatus call stop_success when the service is running and
     * connected.
     */
    private void setConnectStatusOnSuccess() {
        setConnectStatus(false);
    }

    /**
     * Passes true, which makes setConnectStatus call stop_success_no_connecting when the service
     * is running and connected.
     */
    private void setConnectStatusWithoutSuccess() {
        setConnectStatus(true);
    }

    /**
     * The toggle always mirrors the running flag. When the service is running, the arc starts; if
     * it is also connected, the flag picks which success stop to call and the wave animates. When
     * it is not running, the wave stops and the arc shows an error.
     */
    private void setConnectStatus(boolean onSuccess) {
        boolean isRunning = VPNHeartBeatLocalVpnService.vpnheartbeat_IsRunning;
        vpnheartbeat_button_connect.setChecked(isRunning);
        if (isRunning) {
            vpnheartbeat_progress.start();
            if (VPNHeartBeatLocalVpnService.vpnheartbeat_isConnected) {
                if (onSuccess) {
                    vpnheartbeat_progress.stop_success_no_connecting();
                } else {
                    vpnheartbeat_progress.stop_success();
                }
                vpnheartbeat_wavesView.startAnimation();
            }
        } else {
            vpnheartbeat_wavesView.stopAnimation();
            vpnheartbeat_progress.stop_error();
        }
    }

    @Override
    public void onStatusChanged(String status) {
        // Each status change re-syncs the toggle, arc and wave from the service flags.
        if (VPNHeartBeatLocalVpnService.vpnheartbeat_isConnected) {
            setConnectStatusOnSuccess();
        } else {
            setConnectStatusOnSuccess();
        }
    }

    @Override
    public void onLogReceived(String logString) {
        // Service log lines, plus the "starting..." and "canceled." lines sent from here, go to
        // the connection log file.
        VPNHeartBeatFileUtil.writeLogConnectContent(logString);
    }

    @Override
    public void onToast(String msg) {
        VPNHeartBeatToastUtil.showLong(msg);
    }

    /**
     * Skips the vpnheartbeat_isTimeChange guard in onTimeChange, so addTimeAnim can paint its
     * intermediate values.
     */
    public void onTimeChangeAnim(float time) {
        timeChange(time);
    }

    @Override
    public void onTimeChange(float time) {
        // Time ticks are ignored while the arc's vpnheartbeat_isTimeChange flag is set, so they do
        // not overwrite an animation in progress.
        if (!vpnheartbeat_progress.vpnheartbeat_isTimeChange) {
            timeChange(time);
        }
    }

    public void timeChange(float time) {
        // Zero or negative time shows the run-out popup, and closing it opens the lucky screen.
        // The text is formatted from 0 in that case, so a negative value never reaches the
        // display.
        if (time <= 0) {
            VPNHeartBeatRunOutPopUp window = new VPNHeartBeatRunOutPopUp(this);
            window.showPopupWindow();
            window.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    startLuckyActivity();
                }
            });

            vpnheartbeat_leftTime = VPNHeartBeatTimeUtils.getLeftTime(0f);
        } else {
            vpnheartbeat_leftTime = VPNHeartBeatTimeUtils.getLeftTime(time);
        }
        vpnheartbeat_progress.setTipsText(vpnheartbeat_leftTime);
        vpnheartbeat_timetext.setText(vpnheartbeat_leftTime);
    }

    @Override
    public void OnDisconect() {
        // Reports time use on each disconnect. If a server switch asked for a restart, the service
        // starts again and the flag is cleared so only one restart happens.
        VPNHeartBeatSSHttpUtil.reduceTimeVoid(this);
        if (vpnheartbeat_isRestart) {
            startVPNService();
            vpnheartbeat_isRestart = false;
        }
    }

    @Override
    public void onProgressChange(int p) {
        // Guards against progress callbacks that arrive before initViews has found the label.
        if (vpnheartbeat_text_progress == null)
            return;
        if (p == 100 || p == 0) {
            vpnheartbeat_text_progress.setText("Private Connect Is In Progress " + p + " %");
        } else {
            vpnheartbeat_text_progress.setText("Private Connect Is In Progress " + p + " %");
        }
    }

    @Override
    public void onNetworkSpeed(String speed) {
        // Speed updates share the same label as the progress text, so the latest of the two is
        // what shows.
        if (vpnheartbeat_text_progress != null) {
            vpnheartbeat_text_progress.setText(speed);
        }
    }

    private void startVPNService() {
        // The service is started with an empty intent; the proxy URL it uses comes from the static
        // field set in initSSurl or onActivityResult.
        onLogReceived("starting...");
        Intent startIntent = new Intent(this, VPNHeartBeatLocalVpnService.class);
        startService(startIntent);
    }

    //activity/fragment/dialog请求后点击调用这个
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused consent resets the arc, toggle and wave, because the toggle was already
        // checked by the click.
        if (requestCode == START_VPN_SERVICE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                startVPNService();
            } else {
                vpnheartbeat_progress.stop_error();
                vpnheartbeat_button_connect.setChecked(false);
                vpnheartbeat_wavesView.stopAnimation();
                onLogReceived("canceled.");
            }
        }
        // Data is read without a null check, so a RESULT_OK reply from the server list must carry
        // extras. For example, picking the server already in use leaves the proxy URL equal and
        // only the label changes. Picking a different one while connected sets
        // vpnheartbeat_isRestart and clears the running flag, and OnDisconect then starts the
        // service with the new URL.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String oldProxyUrl = VPNHeartBeatLocalVpnService.vpnheartbeat_ProxyUrl;
            VPNHeartBeatLocalVpnService.vpnheartbeat_ProxyUrl = VPNHeartBeatEnyUtils.xorPass(VPNHeartBeatDeviceCuidUtil.getDeviceUuid(this), bundle.getString("ssurl", ""));

            if (!VPNHeartBeatLocalVpnService.vpnheartbeat_ProxyUrl.equals(oldProxyUrl)) {
                if (VPNHeartBeatLocalVpnService.vpnheartbeat_isConnected) {
                    vpnheartbeat_isRestart = true;
                }
                VPNHeartBeatLocalVpnService.setVpnheartbeat_IsRunning(false);
                setConnectStatusOnSuccess();
            }

            vpnheartbeat_text_address.setText(bundle.getString("address_name"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Besides returning false, it opens the welcome screen and finishes this activity, so callers
     * must not touch the UI as if the activity carried on.
     */
    private boolean isInit() {
        if (!VPNHeartBeatLocalVpnService.vpnheartbeat_isInited) {
            startActivity(new Intent(this, VPNHeartBeatWelcomeActivity.class));
            finish();
            return false;
        } else {
            return true;
        }
    }

    private void startLuckyActivity() {
        startActivity(new Intent(this, VPNHeartBeatLuckyActivity.class));
    }

    //视频之后进行加时间动画
    private void addTimeAnim(final int leftTimeOri) {
        // Spreads the gain over about 33 ticks of 30 ms with integer division. For example, from
        // 1000 to 7700 gives an offset of 203; tick 33 shows 7699, tick 34 shows 7902 and then
        // stops. The final onTimeChange, run after the guard flag is cleared, corrects the display
        // to 7700. A gain under 33 gives an offset of 0, so the display stays at the old value
        // until the tick limit ends the animation.
        final int offset = ((int) VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime - leftTimeOri) / 33;
        Observable.interval(30, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long t) {
                float time = leftTimeOri + offset * t;
                onTimeChangeAnim(time);
                if (t > 33 || time >= VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime) {
                    unsubscribe();
                    vpnheartbeat_progress.vpnheartbeat_isTimeChange = false;
                    onTimeChange(VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime);
                }
            }
        });
    }

    // 成功连接
    @Override
    public void onSuccess() {
        // Each successful connection reported by the arc shows an interstitial.
        showAd();
    }

    private void loadAd() {
        // AdMob is asked for a new ad only when it is neither loaded nor already loading, which
        // avoids duplicate requests; Facebook is asked whenever it is not loaded.
        if (vpnheartbeat_AdGoogleInterstitial != null) {
            if (!vpnheartbeat_AdGoogleInterstitial.isLoaded() && !vpnheartbeat_AdGoogleInterstitial.isLoading()) {
                vpnheartbeat_AdGoogleInterstitial.loadAd(new AdRequest.Builder().build());
            }
        }
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    private void showAd() {
        // A loaded AdMob interstitial is preferred; otherwise the Facebook one is shown.
        if (vpnheartbeat_AdGoogleInterstitial != null && vpnheartbeat_AdGoogleInterstitial.isLoaded()) {
            vpnheartbeat_AdGoogleInterstitial.show();
        } else if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    // 初始化广告
    private void initAd() {
        // Creates both interstitials and starts loading each. In this listener setup an AdMob load
        // failure triggers a Facebook load, and each ad reloads itself after it is closed or
        // dismissed.
        MobileAds.initialize(this, getString(R.string.admob_appid));
        vpnheartbeat_AdGoogleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.facebook_interstitialadid));
        vpnheartbeat_AdGoogleInterstitial.setAdUnitId(getString(R.string.admob_interstital));
        vpnheartbeat_AdGoogleInterstitial.loadAd(new AdRequest.Builder().build());


        vpnheartbeat_AdGoogleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                vpnheartbeat_AdGoogleInterstitial.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                interstitialAd.loadAd();
            }
        });


        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Replaces the listeners set in initAd. After this, AdMob events only go to the logging
     * listener and no longer trigger a Facebook load on failure, while Facebook keeps reloading
     * after dismissal.
     */
    private void setListenerAd() {
        if (vpnheartbeat_AdGoogleInterstitial != null) {
            vpnheartbeat_AdGoogleInterstitial.setAdListener(vpnheartbeat_AdGoogleInterstitialListener);
        }
        if (interstitialAd != null)
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    private void destoryAd() {
        // Detaches all three ad listeners, so ad callbacks arriving after onDestroy do not call
        // back into this activity.
        if (vpnheartbeat_AdGoogleInterstitial != null) {
            vpnheartbeat_AdGoogleInterstitial.setAdListener(null);
        }
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
        }
        if (vpnheartbeat_mRewardedVideoAd != null) {
            vpnheartbeat_mRewardedVideoAd.setRewardedVideoAdListener(null);
        }
    }

    // 回退键
    @Override
    public void onBackPressed() {
        // While the arc shows any progress angle, Back sends the task to the background instead of
        // finishing, so the activity stays alive; with no angle, the default Back handling runs.
        if (vpnheartbeat_progress != null && vpnheartbeat_progress.getAngle() > 0.0f) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    private void initAnaylics() {

    }

    //回调函数
    interface baseCallBack {

        void doSomething();

    }

}
