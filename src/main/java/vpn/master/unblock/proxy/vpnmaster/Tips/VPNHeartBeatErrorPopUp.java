/*
 * Shows a popup from the network-error layout, optionally replacing its message with a
 * caller-supplied string, and dismisses it on any click this class receives. The getters give the
 * base popup class its layout, animated container and dismiss-area ids.
 */
package vpn.master.unblock.proxy.vpnmaster.Tips;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBasePopups;

public class VPNHeartBeatErrorPopUp extends VPNHeartBeatBasePopups implements View.OnClickListener{
    private TextView vpnheartbeat_textView;
    private String vpnheartbeat_errorString;
    public VPNHeartBeatErrorPopUp(Activity context) {
        super(context);
    }

    public VPNHeartBeatErrorPopUp(Activity context,String vpnheartbeat_errorString) {
        this(context);
        this.vpnheartbeat_errorString = vpnheartbeat_errorString;
    }

    @Override
    protected void initPopView() {
        vpnheartbeat_textView = (TextView) findViewById(R.id.vpnheartbeat_textView);
        // Unlike the sibling popups, the view is not null-checked here, so the layout must contain
        // this id. A null or empty message keeps the layout's text.
        if (vpnheartbeat_errorString != null && !"".equals(vpnheartbeat_errorString))
            vpnheartbeat_textView.setText(vpnheartbeat_errorString);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_popup_net;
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
    public void onClick(View v) {
        switch (v.getId()){

        }
        dismiss();
    }
}
