/*
 * Shows a popup from the run-out layout with two optional caller-supplied texts and closes it when
 * the second text view is tapped. The constructor only stores the strings. initPopView places
 * them, and the getters give the base popup class its layout, animated container and dismiss-area
 * ids.
 */
package vpn.master.unblock.proxy.vpnmaster.Tips;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBasePopups;

public class VPNHeartBeatRunOutPopUp extends VPNHeartBeatBasePopups implements View.OnClickListener{
    private TextView vpnheartbeat_textView,vpnheartbeat_textView2;
    private String vpnheartbeat_text,vpnheartbeat_text2;

    public VPNHeartBeatRunOutPopUp(Activity context) {
        super(context);
    }

    public VPNHeartBeatRunOutPopUp(Activity context, String vpnheartbeat_text, String vpnheartbeat_text2) {
        this(context);
        this.vpnheartbeat_text = vpnheartbeat_text;
        this.vpnheartbeat_text2 = vpnheartbeat_text2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_popup_run_out;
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
        vpnheartbeat_textView = (TextView) findViewById(R.id.vpnheartbeat_textView);
        // A null or empty first string keeps the layout's own text, and a missing view is skipped.
        if (vpnheartbeat_textView != null && !TextUtils.isEmpty(vpnheartbeat_text)){
            vpnheartbeat_textView.setText(vpnheartbeat_text);
        }
        vpnheartbeat_textView2 = (TextView) findViewById(R.id.vpnheartbeat_textView2);
        // The click listener is attached whenever the view exists, even when the second string is
        // empty and the layout's default text stays.
        if (vpnheartbeat_textView2 != null){
            if (!TextUtils.isEmpty(vpnheartbeat_text2))
                vpnheartbeat_textView2.setText(vpnheartbeat_text2);
            vpnheartbeat_textView2.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the second text view gets this listener in this class, so this case is what
        // dismisses the popup.
        switch (v.getId()){
            case R.id.vpnheartbeat_textView2:
                dismiss();
                break;
        }
    }
}
