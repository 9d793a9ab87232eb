/*
 * Shows a rating popup with five star images and lights the first rank of them. The rank comes
 * from the constructor or setRank and is read only in initPopView. That method collects the five
 * star views into an array in order and switches the image of each index below the rank to the lit
 * star.
 */
package vpn.master.unblock.proxy.vpnmaster.Tips;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.base.VPNHeartBeatBasePopups;

public class VPNHeartBeatStarPopUp extends VPNHeartBeatBasePopups implements View.OnClickListener{

    private ImageView vpnheartbeat_star0,vpnheartbeat_star1,vpnheartbeat_star2,
            vpnheartbeat_star3,vpnheartbeat_star4;
    private ImageView [] vpnheartbeat_imageViews;
    private int vpnheartbeat_rank;

    public VPNHeartBeatStarPopUp(Activity context) {
        super(context);
    }

    public VPNHeartBeatStarPopUp(Activity context,int vpnheartbeat_rank) {
        this(context);
        this.vpnheartbeat_rank = vpnheartbeat_rank;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vpnheartbeat_popup_star;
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
        vpnheartbeat_imageViews = new ImageView[5];
        vpnheartbeat_star0 = (ImageView)findViewById(R.id.vpnheartbeat_star0);
        vpnheartbeat_star1 = (ImageView)findViewById(R.id.vpnheartbeat_star1);
        vpnheartbeat_star2 = (ImageView)findViewById(R.id.vpnheartbeat_star2);
        vpnheartbeat_star3 = (ImageView)findViewById(R.id.vpnheartbeat_star3);
        vpnheartbeat_star4 = (ImageView)findViewById(R.id.vpnheartbeat_star4);
        vpnheartbeat_imageViews[0] = vpnheartbeat_star0;
        vpnheartbeat_imageViews[1] = vpnheartbeat_star1;
        vpnheartbeat_imageViews[2] = vpnheartbeat_star2;
        vpnheartbeat_imageViews[3] = vpnheartbeat_star3;
        vpnheartbeat_imageViews[4] = vpnheartbeat_star4;
        // A rank of 3 lights stars 0 to 2. A rank of 0 or below lights none, and a rank above 5
        // would index past the five-slot array.
        for (int i = 0;i < vpnheartbeat_rank;i++){
            vpnheartbeat_imageViews[i].setImageResource(R.mipmap.star_light);
        }
    }

    public void setRank(int vpnheartbeat_rank) {
        this.vpnheartbeat_rank = vpnheartbeat_rank;
    }

    @Override
    public void onClick(View v) {
        // Any click delivered here dismisses the popup, whichever view was tapped.
        switch (v.getId()){

        }
        dismiss();
    }
}
