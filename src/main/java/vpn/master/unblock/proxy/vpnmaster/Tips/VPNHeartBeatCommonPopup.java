/*
 * Shows a popup built from the common layout with up to two caller-supplied lines of text, and
 * closes it when the second text view is tapped. The constructors only store the strings.
 * initPopView later finds both text views and fills them, and the three getters hand the base
 * popup class its layout, animated container and dismiss-area ids.
 */
package vpn.master.unblock.proxy.vpnmaster.Tips;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBasePopups;

public class VPNHeartBeatCommonPopup extends VPNHeartBeatBasePopups implements View.OnClickListener {

    private String vpnheartbeat_text,vpnheartbeat_text2;
    private TextView vpnheartbeat_textView,vpnheartbeat_textView2;

    public VPNHeartBeatCommonPopup(Activity context) {
        super(context);
    }

    /**
     * Both text constructors chain to the one-argument constructor, so super(context) runs before
     * the strings are stored.
     */
    public VPNHeartBeatCommonPopup(Activity context,String vpnheartbeat_text) {
        this(context);
        this.vpnheartbeat_text = vpnheartbeat_text;
    }

    public VPNHeartBeatCommonPopup(Activity context,String vpnheartbeat_text,String vpnheartbeat_text2) {
        this(context);
        this.vpnheartbeat_text = vpnheartbeat_text;
        this.vpnheartbeat_text2 = vpnheartbeat_text2;
    }

    @Override
    protected void initPopView() {
        vpnheartbeat_textView = (TextView) findViewById(R.id.vpnheartbeat_textView);
        // A null or empty string leaves the layout's own text in place, and a missing view is
        // skipped rather than failing.
        if (vpnheartbeat_textView != null && !TextUtils.isEmpty(vpnheartbeat_text)){
            vpnheartbeat_textView.setText(vpnheartbeat_text);
        }
        vpnheartbeat_textView2 = (TextView) findViewById(R.id.vpnheartbeat_textView2);
        if (vpnheartbeat_textView2 != null && !TextUtils.isEmpty(vpnheartbeat_text2)){
            vpnheartbeat_textView2.setText(vpnheartbeat_text2);
        }
        // The listener is attached even when no second string was given, so tapping that view
        // still dismisses the popup.
        if (vpnheartbeat_textView2 != null){
            vpnheartbeat_textView2.setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_popup_common;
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
            case R.id.vpnheartbeat_textView2:
                dismiss();
                break;
        }
    }
}
