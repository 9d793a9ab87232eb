/*
 * Custom progress view: progress from 0 to 100 is turned into a sweep angle and drawn over a full
 * background ring, with text centred inside. A main-looper Runnable raises progress by one every
 * 30 ms after start() and stops re-posting at 99. stop_success, stop_success_no_connecting and
 * stop_error cancel it and jump to 100 or 0. Every progress change is reported to one static
 * listener shared by all instances.
 */
package vpn.master.unblock.proxy.vpnmaster.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSizeUtils;

/**
 * Ring with an arc drawn clockwise from the top by angle, and the tips text in its middle. start()
 * sweeps the arc towards full while connecting; the stop_* calls end the sweep.
 */
public class VPNHeartBeatArcProgress extends View {

    private static final int TICK_TIME = 30;

    /**
     * Static, so the last setListener call applies to every instance, and the listener is kept
     * after views go away until it is replaced.
     */
    private static onStatusListener vpnheartbeat_listener;

    /**
     * Set by callers while they animate the tips text themselves.
     */
    public boolean vpnheartbeat_isTimeChange = false;

    private Paint vpnheartbeat_ringPaint;
    private Paint vpnheartbeat_arcPaint;
    private Paint vpnheartbeat_textPaint;
    private RectF vpnheartbeat_rect = new RectF();

    /**
     * Ticks run on the main thread; start and the stop calls invalidate directly, so they also
     * belong on the main thread.
     */
    private Handler vpnheartbeat_handler = new Handler(Looper.getMainLooper());
    private boolean vpnheartbeat_isRunning = false;
    private int vpnheartbeat_progress = 0;
    private float vpnheartbeat_angle = 0;
    private String vpnheartbeat_tipsText = "";

    /**
     * From 0 the tick runs 99 times, about 99 × 30 ms ≈ 3 s, and then leaves progress at 99 with
     * isRunning still true.
     */
    private Runnable vpnheartbeat_tick = new Runnable() {
        @Override
        public void run() {
            setProgress(vpnheartbeat_progress + 1);
            // Waits at 99 until a stop call: only stop_success / stop_success_no_connecting fill
            // the ring.
            if (vpnheartbeat_progress < 99) {
                vpnheartbeat_handler.postDelayed(this, TICK_TIME);
            }
        }
    };

    public VPNHeartBeatArcProgress(Context context) {
        this(context, null);
    }

    public VPNHeartBeatArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPNHeartBeatArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Given in sp, so the stroke follows the user's font scale as well as the screen density.
        float stroke = VPNHeartBeatSizeUtils.sp2px(context, 6);
        vpnheartbeat_ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        vpnheartbeat_ringPaint.setStyle(Paint.Style.STROKE);
        vpnheartbeat_ringPaint.setStrokeWidth(stroke);
        vpnheartbeat_ringPaint.setColor(getResources().getColor(R.color.white_alpha));

        // The copy keeps the stroke style and width; the arc adds round ends and its own colour
        // drawn over the ring.
        vpnheartbeat_arcPaint = new Paint(vpnheartbeat_ringPaint);
        vpnheartbeat_arcPaint.setStrokeCap(Paint.Cap.ROUND);
        vpnheartbeat_arcPaint.setColor(getResources().getColor(R.color.white));

        vpnheartbeat_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        vpnheartbeat_textPaint.setColor(getResources().getColor(R.color.white));
        vpnheartbeat_textPaint.setTextSize(VPNHeartBeatSizeUtils.sp2px(context, 24));
        vpnheartbeat_textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static void setListener(onStatusListener listener) {
        vpnheartbeat_listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float half = vpnheartbeat_ringPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the ring's outer edge is not clipped by the view bounds.
        vpnheartbeat_rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(vpnheartbeat_rect, 0, 360, false, vpnheartbeat_ringPaint);
        // Canvas angles start at three o'clock and grow clockwise, so -90 starts the arc at the
        // top.
        canvas.drawArc(vpnheartbeat_rect, -90, vpnheartbeat_angle, false, vpnheartbeat_arcPaint);
        // Ascent is negative, descent positive: this centres the glyphs vertically.
        float baseline = (getHeight() - vpnheartbeat_textPaint.ascent() - vpnheartbeat_textPaint.descent()) / 2;
        canvas.drawText(vpnheartbeat_tipsText, getWidth() / 2f, baseline, vpnheartbeat_textPaint);
    }

    private void setProgress(int progress) {
        vpnheartbeat_progress = progress;
        // Float maths: 99 gives 356.4 degrees, and 100 gives a full circle.
        vpnheartbeat_angle = 360f * progress / 100;
        if (vpnheartbeat_listener != null) {
            vpnheartbeat_listener.onProgressChange(progress);
        }
        invalidate();
    }

    /**
     * Starts the connecting sweep from an empty ring. Does nothing while sweeping, or while the
     * ring already shows a connection.
     */
    public void start() {
        // After a success the ring stays at 100, which blocks start until stop_error resets
        // progress to 0.
        if (vpnheartbeat_isRunning || vpnheartbeat_progress >= 100) {
            return;
        }
        vpnheartbeat_isRunning = true;
        setProgress(0);
        vpnheartbeat_handler.postDelayed(vpnheartbeat_tick, TICK_TIME);
    }

    /**
     * Fills the ring. Only a sweep ended here reports onSuccess.
     */
    public void stop_success() {
        // Read before stop_success_no_connecting clears the flag; otherwise onSuccess could never
        // fire.
        boolean wasRunning = vpnheartbeat_isRunning;
        stop_success_no_connecting();
        if (wasRunning && vpnheartbeat_listener != null) {
            vpnheartbeat_listener.onSuccess();
        }
    }

    /**
     * Fills the ring without onSuccess, for a connection that was already up.
     */
    public void stop_success_no_connecting() {
        vpnheartbeat_isRunning = false;
        vpnheartbeat_handler.removeCallbacks(vpnheartbeat_tick);
        // The listener still gets onProgressChange(100) here.
        setProgress(100);
    }

    public void stop_error() {
        vpnheartbeat_isRunning = false;
        vpnheartbeat_handler.removeCallbacks(vpnheartbeat_tick);
        // Empties the ring and reports 0 through onProgressChange; there is no separate error
        // callback.
        setProgress(0);
    }

    public void setTipsText(String text) {
        vpnheartbeat_tipsText = text;
        invalidate();
    }

    public float getAngle() {
        return vpnheartbeat_angle;
    }

    public interface onStatusListener {
        void onProgressChange(int p);

        void onSuccess();
    }
}
