/*
 * Shows a server list fetched over the network and hands the chosen entry back to the calling
 * activity as a result. initViews attaches an empty adapter to the RecyclerView, styles the title,
 * and adds a banner ad. loadData requests the server list and fills that same adapter when a
 * response arrives. The static setResult packs a selected entry into an Intent and finishes the
 * host activity with RESULT_OK.
 */
package vpn.master.unblock.proxy.vpnmaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.adapter.VPNHeartBeatListAdapter;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBaseActivity;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatMyDecoration;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatBaseAppResponse;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatSSHttpUtil;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatUnifySubscriber;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatBean;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatNetUtils;

public class VPNHeartBeatListActivity extends VPNHeartBeatBaseActivity {

    private RecyclerView vpnheartbeat_recyclerView;
    private TextView vpnheartbeat_appname1;

    private VPNHeartBeatListAdapter vpnheartbeat_adapter;
    private VPNHeartBeatMyDecoration vpnheartbeat_decoration;
    private LinearLayout container;

    @Override
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_country_list_lay;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        vpnheartbeat_recyclerView = findViewById(R.id.vpnheartbeat_list_vpn);
        vpnheartbeat_appname1= findViewById(R.id.vpnheartbeat_appname1);



        // createFromAsset throws a RuntimeException if the font asset cannot be found.
        Typeface face = Typeface.createFromAsset(getAssets(),"font1.ttf");
        vpnheartbeat_appname1.setTypeface(face);
        vpnheartbeat_recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // The adapter starts with null data, so the list stays empty until onNext passes it a
        // list.
        vpnheartbeat_adapter = new VPNHeartBeatListAdapter(R.layout.item_svpnlist, null);
        vpnheartbeat_recyclerView.setAdapter(vpnheartbeat_adapter);

        // The action bar can be absent depending on the theme, so up navigation is enabled only
        // when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.switch_region_title);

        LinearLayout adlay = findViewById(R.id.vpnheartbeat_adview);
        final AdView mAdView = new AdView(getApplicationContext());
        mAdView.setAdUnitId(getResources().getString(R.string.admob_banner));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.loadAd(new AdRequest.Builder().build());
        adlay.addView(mAdView);
        // When the AdMob banner fails to load, a 50dp Facebook banner is added to the same
        // container. The AdMob view is not removed.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {

                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(getApplicationContext(), getResources().getString(R.string.facebook_banneradid), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adlay.addView(adView);
                adView.loadAd();
            }
        });
    }


    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {

        // onNext fills the list. onError runs the base handling first and then the network check.
        VPNHeartBeatSSHttpUtil.getServerAddress(this).subscribe(new VPNHeartBeatUnifySubscriber<VPNHeartBeatBaseAppResponse<VPNHeartBeatBean>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);

                VPNHeartBeatNetUtils.isNetworkWrong(VPNHeartBeatListActivity.this);

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(VPNHeartBeatBaseAppResponse<VPNHeartBeatBean> bean) {
                // A response whose data field is null throws a NullPointerException here.
                vpnheartbeat_adapter.setNewData(bean.data.getList());
                // The decoration is created only for the first response and is sized by that
                // response's item count. For example, if the first response has 5 items and a
                // later one has 8, the decoration still holds 5.
                if (vpnheartbeat_decoration == null) {
                    vpnheartbeat_decoration = new VPNHeartBeatMyDecoration(VPNHeartBeatListActivity.this, vpnheartbeat_adapter.getItemCount());
                    vpnheartbeat_recyclerView.addItemDecoration(vpnheartbeat_decoration);
                }
            }
        });
    }


    /**
     * The extra keys "country", "address_name" and "ssurl" must match what the receiving activity
     * reads from the result Intent.
     */
    public static void setResult(Context mContext, VPNHeartBeatBean.VpnDetail detail) {
        Intent i = new Intent(mContext, VPNHeartBeatListActivity.class);
        i.putExtra("country", detail.getCountry());
        i.putExtra("address_name", detail.getAddress_name());
        i.putExtra("ssurl", detail.getSsurl());
        // The cast sits inside the try block, so passing a Context that is not an Activity is
        // swallowed. In that case no result is set and nothing is finished.
        try {
            Activity activity = (Activity) mContext;
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        } catch (Exception e) {

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
