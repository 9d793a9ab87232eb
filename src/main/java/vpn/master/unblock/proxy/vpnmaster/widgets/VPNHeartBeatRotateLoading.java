/*
 * Self-driving spinner: while started, each onDraw draws a 270-degree arc from the current angle,
 * advances the angle and schedules the next redraw 16 ms later, so the animation loop lives in the
 * draw calls themselves. stop() clears the flag, after which the next draw paints nothing and
 * schedules nothing.
 */
package vpn.master.unblock.proxy.vpnmaster.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSizeUtils;

/**
 * Spinning arc shown while something loads. Draws nothing while stopped.
 */
public class VPNHeartBeatRotateLoading extends View {

    private static final int STEP_DEGREE = 10;

    private Paint vpnheartbeat_paint;
    private RectF vpnheartbeat_rect = new RectF();
    private int vpnheartbeat_degree = 0;
    private boolean vpnheartbeat_isStart = false;

    public VPNHeartBeatRotateLoading(Context context) {
        this(context, null);
    }

    public VPNHeartBeatRotateLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPNHeartBeatRotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        vpnheartbeat_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        vpnheartbeat_paint.setStyle(Paint.Style.STROKE);
        vpnheartbeat_paint.setStrokeCap(Paint.Cap.ROUND);
        vpnheartbeat_paint.setStrokeWidth(VPNHeartBeatSizeUtils.sp2px(context, 4));
        vpnheartbeat_paint.setColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (vpnheartbeat_isStart) {
            float half = vpnheartbeat_paint.getStrokeWidth() / 2;
            // Inset by half the stroke so the arc is not clipped at the view's edges.
            vpnheartbeat_rect.set(half, half, getWidth() - half, getHeight() - half);
            // The 270-degree sweep leaves a 90-degree gap, which makes the rotation visible.
            canvas.drawArc(vpnheartbeat_rect, vpnheartbeat_degree, 270, false, vpnheartbeat_paint);
            // Ten degrees per frame gives a full turn every 36 frames, about 0.6 s at 16 ms each.
            vpnheartbeat_degree = (vpnheartbeat_degree + STEP_DEGREE) % 360;
            // One step per frame, about 60 frames a second, until stop().
            postInvalidateDelayed(16);
        }
    }

    public void start() {
        vpnheartbeat_isStart = true;
        invalidate();
    }

    public void stop() {
        vpnheartbeat_isStart = false;
        invalidate();
    }
}
