/*
 * Shows a loading popup with a message and a spinning indicator that runs from initPopView until
 * the popup is dismissed. onDismiss first runs the base class's dismiss handling and then stops
 * the spinner. getDisMissView returns -1 instead of a view id, and onClick is empty.
 */
package vpn.master.unblock.proxy.vpnmaster.Tips;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBasePopups;
import vpn.master.unblock.proxy.vpnmaster.widgets.VPNHeartBeatRotateLoading;

public class VPNHeartBeatLoadingPopUp extends VPNHeartBeatBasePopups implements View.OnClickListener{
    private VPNHeartBeatRotateLoading vpnheartbeat_rotateLoading;
    private TextView vpnheartbeat_textView;
    /**
     * Defaults to empty, so the one-argument constructor shows a blank message, because
     * initPopView always sets the text.
     */
    private String vpnheartbeat_text = "";

    public VPNHeartBeatLoadingPopUp(Activity context) {
        super(context);
    }

    public VPNHeartBeatLoadingPopUp(Activity context,String vpnheartbeat_text) {
        super(context);
        this.vpnheartbeat_text = vpnheartbeat_text;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        vpnheartbeat_rotateLoading.stop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_popup_login_loading;
    }

    @Override
    protected int getAnimId() {
        return R.id.vpnheartbeat_popup_anima;
    }

    @Override
    protected int getDisMissView() {
        return -1;
    }

    @Override
    protected void initPopView() {
        vpnheartbeat_textView = (TextView) findViewById(R.id.vpnheartbeat_textView);
        if (vpnheartbeat_textView != null){
            vpnheartbeat_textView.setText(vpnheartbeat_text);
        }
        vpnheartbeat_rotateLoading = (VPNHeartBeatRotateLoading) findViewById(R.id.vpnheartbeat_rotateloading);
        // The spinner is started here without a null check, and onDismiss depends on this field
        // being set in order to stop it.
        vpnheartbeat_rotateLoading.start();
    }

    @Override
    public void onClick(View v) {

    }
}
