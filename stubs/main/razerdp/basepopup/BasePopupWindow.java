// Stand-in for the BasePopup library's razerdp.basepopup.BasePopupWindow (not served to this
// build): a small full-screen popup over android.widget.PopupWindow with the members the app calls.
package razerdp.basepopup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Activity vpnheartbeat_activity;
    private PopupWindow vpnheartbeat_window;
    private View vpnheartbeat_popupView;
    private OnDismissListener vpnheartbeat_dismissListener;
    private Runnable vpnheartbeat_pendingShow;

    public BasePopupWindow(Activity context) {
        this.vpnheartbeat_activity = context;
    }

    /** Sets the view the popup shows, full screen. */
    protected void setPopupView(View view) {
        vpnheartbeat_popupView = view;
        // The window is never made focusable, so back presses go to the activity instead of
        // dismissing the popup, which BasePopup does by default.
        vpnheartbeat_window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vpnheartbeat_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BasePopupWindow.this.onDismiss();
                if (vpnheartbeat_dismissListener != null) {
                    vpnheartbeat_dismissListener.onDismiss();
                }
            }
        });
    }

    /** Runs right before the popup appears. */
    protected void onShowing() {
    }

    /** Runs when the popup has been dismissed, before the dismiss listener. */
    public void onDismiss() {
    }

    public void showPopupWindow() {
        final View decor = vpnheartbeat_activity.getWindow().getDecorView();
        if (decor.getWindowToken() == null) {
            // Called before the activity's window is attached (e.g. from onCreate): show once it is.
            if (vpnheartbeat_pendingShow == null) {
                vpnheartbeat_pendingShow = new Runnable() {
                    @Override
                    public void run() {
                        vpnheartbeat_pendingShow = null;
                        showPopupWindow();
                    }
                };
                decor.post(vpnheartbeat_pendingShow);
            }
            return;
        }
        if (vpnheartbeat_window.isShowing()) {
            return;
        }
        onShowing();
        vpnheartbeat_window.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismiss() {
        if (vpnheartbeat_pendingShow != null) {
            vpnheartbeat_activity.getWindow().getDecorView().removeCallbacks(vpnheartbeat_pendingShow);
            vpnheartbeat_pendingShow = null;
        }
        vpnheartbeat_window.dismiss();
    }

    public boolean isShowing() {
        return vpnheartbeat_window.isShowing();
    }

    public View findViewById(int id) {
        return vpnheartbeat_popupView.findViewById(id);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.vpnheartbeat_dismissListener = listener;
    }
}
