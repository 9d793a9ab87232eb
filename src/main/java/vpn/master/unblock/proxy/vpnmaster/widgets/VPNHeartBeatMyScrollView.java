/*
 * Extends ScrollView so that a vertical drag starting over a child goes to the scroll view. Each
 * constructor reads the device's scaled touch slop. ACTION_DOWN stores the raw start point, and
 * ACTION_MOVE measures the distance from it.
 */
package vpn.master.unblock.proxy.vpnmaster.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class VPNHeartBeatMyScrollView extends ScrollView {
    /**
     * Distance in pixels, scaled for the device, that a finger must move before the gesture counts
     * as a drag. All three constructors set it the same way.
     */
    private int vpnheartbeat_mTouchSlop;
    private int vpnheartbeat_downX;
    private int vpnheartbeat_downY;
    public VPNHeartBeatMyScrollView(Context context) {
        super(context);
        vpnheartbeat_mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VPNHeartBeatMyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vpnheartbeat_mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VPNHeartBeatMyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vpnheartbeat_mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }




    /**
     * Takes over the touch stream once a vertical drag exceeds the touch slop,
     * so child views don't swallow the scroll gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                vpnheartbeat_downX = (int) event.getRawX();
                // Raw screen coordinates do not depend on this view's scroll offset, so the start
                // point stays comparable while the content moves.
                vpnheartbeat_downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) event.getRawY();
                // Only vertical distance counts. With a slop of 16 and a touch down at y=100, a
                // move to y=120 gives 20 > 16 and the event is intercepted, while a move to y=110
                // is not.
                if (Math.abs(moveY - vpnheartbeat_downY) > vpnheartbeat_mTouchSlop) {
                    return true;
                }
        }

        // ACTION_DOWN also breaks out to here, so ScrollView's own gesture tracking starts as
        // normal.
        return super.onInterceptTouchEvent(event);
    }


}
