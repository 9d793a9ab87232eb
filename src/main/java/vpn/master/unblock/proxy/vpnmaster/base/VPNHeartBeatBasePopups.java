/*
 * Builds the popup view once in the constructor, which calls getLayoutId, getAnimId and
 * getDisMissView before any subclass field is set, so those must return constants. Each show
 * refills the views and fades one view in over 300 ms, and each dismiss clears that fade.
 */
package vpn.master.unblock.proxy.vpnmaster.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;

import razerdp.basepopup.BasePopupWindow;

/**
 * Base of the app's popups: inflates getLayoutId(), fills its views in initPopView() each time it
 * is shown, closes on a click of the getDisMissView() view (-1: none) and fades the getAnimId()
 * view in.
 */
public abstract class VPNHeartBeatBasePopups extends BasePopupWindow {

    private View vpnheartbeat_animView;

    public VPNHeartBeatBasePopups(Activity context) {
        super(context);
        View vpnheartbeat_popView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setPopupView(vpnheartbeat_popView);
        // Null when the layout has no such id; the fade is then skipped on show and on dismiss.
        vpnheartbeat_animView = vpnheartbeat_popView.findViewById(getAnimId());
        // Any id other than -1 must be in the layout; otherwise findViewById returns null and the
        // constructor throws.
        if (getDisMissView() != -1) {
            vpnheartbeat_popView.findViewById(getDisMissView()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    protected abstract int getLayoutId();

    protected abstract int getAnimId();

    protected abstract int getDisMissView();

    protected abstract void initPopView();

    @Override
    protected void onShowing() {
        // Subclass constructors set their fields after super(), so the views are filled here.
        initPopView();
        if (vpnheartbeat_animView != null) {
            AlphaAnimation vpnheartbeat_show = new AlphaAnimation(0f, 1f);
            vpnheartbeat_show.setDuration(300);
            vpnheartbeat_animView.startAnimation(vpnheartbeat_show);
        }
    }

    public void showPopup() {
        showPopupWindow();
    }

    public void dismissWithOutAnima() {
        // No exit animation is played on any dismiss, so this closes at once as dismiss() does.
        dismiss();
    }

    @Override
    public void onDismiss() {
        // Stops a show animation still running.
        if (vpnheartbeat_animView != null) {
            vpnheartbeat_animView.clearAnimation();
        }
    }
}
