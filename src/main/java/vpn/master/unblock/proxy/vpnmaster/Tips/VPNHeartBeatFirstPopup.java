/*
 * Shows the first-use popup layout and closes it when its animated container is tapped.
 */
package vpn.master.unblock.proxy.vpnmaster.Tips;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBasePopups;

public class VPNHeartBeatFirstPopup extends VPNHeartBeatBasePopups implements View.OnClickListener{

    private LinearLayout vpnheartbeat_con;
    public VPNHeartBeatFirstPopup(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_popup_first;
    }

    @Override
    protected int getAnimId() {
        return R.id.vpnheartbeat_popup_anima;
    }

    @Override
    protected int getDisMissView() {
        return R.id.vpnheartbeat_click_to_dismiss;
    }

    @Override
    protected void initPopView() {
        // The id that getAnimId returns is looked up here as a LinearLayout, so a click anywhere
        // on that container reaches onClick and dismisses the popup. The cast requires that view
        // to be a LinearLayout.
        vpnheartbeat_con = (LinearLayout) findViewById(R.id.vpnheartbeat_popup_anima);
        vpnheartbeat_con.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
