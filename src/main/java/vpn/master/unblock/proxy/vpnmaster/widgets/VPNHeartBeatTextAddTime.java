/*
 * Shows a 30-second countdown over a bitmap scaled to fill the view, and stores the start time in
 * preferences under KEY_ADD_TIME so init() can resume it. startBlock() or init() sets the blocked
 * flag and a start time, then invalidates. Each onDraw while blocked works out the time left from
 * SystemClock.uptimeMillis(), draws the block background with the formatted remainder, and
 * schedules another draw one second later. When the time runs out, onDraw clears the flag and the
 * stored value, restores the initial label and draws the normal background.
 */
package vpn.master.unblock.proxy.vpnmaster.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Locale;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSPUtil;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSizeUtils;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatTimeUtils;

public class VPNHeartBeatTextAddTime extends AppCompatTextView {

    /**
     * Preference key for the countdown start time, in uptime milliseconds; written by startBlock,
     * read by init, removed when the countdown ends.
     */
    private static final String KEY_ADD_TIME = "add_time";

    public boolean vpnheartbeat_isBlocked = false;
    /**
     * Static, so it is shared by every instance: the last uptime value onDraw saw, which lets a
     * later draw notice that the clock restarted.
     */
    public static long vpnheartbeat_tempNowTime = -1000;
    /**
     * Countdown start in uptime milliseconds; the time left is vpnheartbeat_needTime minus the
     * time since this value.
     */
    private long vpnheartbeat_lastTime;
    private long vpnheartbeat_leftTime = 0;
    private final long vpnheartbeat_needTime = 30 * 1000L;

    private SimpleDateFormat vpnheartbeat_add_time_min = new SimpleDateFormat("m'm' ss's'", Locale.getDefault());
    private SimpleDateFormat vpnheartbeat_add_time = new SimpleDateFormat("s's'", Locale.getDefault());


    private Paint vpnheartbeat_paint;
    private Matrix vpnheartbeat_matrix;
    private Bitmap vpnheartbeat_background;
    private Bitmap vpnheartbeat_blockBackground;
    String vpnheartbeat_leftTimeString;

    public VPNHeartBeatTextAddTime(Context context) {
        this(context, null);
    }

    public VPNHeartBeatTextAddTime(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPNHeartBeatTextAddTime(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        vpnheartbeat_paint = new Paint();
        vpnheartbeat_paint.setColor(getResources().getColor(R.color.white));
        vpnheartbeat_paint.setTextSize(VPNHeartBeatSizeUtils.sp2px(context, 12));
        vpnheartbeat_paint.setAntiAlias(true);


        vpnheartbeat_matrix = new Matrix();

        vpnheartbeat_background = BitmapFactory.decodeResource(getResources(), R.mipmap.add_time);
        vpnheartbeat_blockBackground = BitmapFactory.decodeResource(getResources(), R.mipmap.add_time_block);

        // The label starts as the add_ten string and is reset to it when a countdown ends.
        vpnheartbeat_leftTimeString = getContext().getString(R.string.add_ten);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);


        // Stretches the background to the measured size, e.g. a 100x40 bitmap in a 200x80 view
        // scales by 2 on both axes.
        vpnheartbeat_matrix.setScale((float) width / vpnheartbeat_background.getWidth(), (float) height / vpnheartbeat_background.getHeight());
        // ascent() is negative, so the baseline sits half the ascent below the middle, e.g. height
        // 80 and ascent -12 give 46.
        vpnheartbeat_textBaseline = (height - vpnheartbeat_paint.ascent()) * 0.5f;
    }

    float vpnheartbeat_leftLine;
    float vpnheartbeat_textBaseline;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long nowTime = SystemClock.uptimeMillis();
        if (vpnheartbeat_isBlocked) {

            // uptime went backwards (e.g. after a reboot): rebuild the start time from the remaining time
            if (nowTime < vpnheartbeat_tempNowTime) {
                // Solves leftTime = needTime - now + lastTime for lastTime so the countdown
                // resumes where it was, e.g. 12000 left at uptime 5000 gives lastTime -13000 and
                // again 12000 left.
                vpnheartbeat_lastTime = vpnheartbeat_leftTime + nowTime - vpnheartbeat_needTime;
            }
            // A start time later than now is clamped to now, so the countdown starts again at the
            // full 30 seconds.
            if (nowTime - vpnheartbeat_lastTime < 0) {
                vpnheartbeat_lastTime = nowTime;
            }
            vpnheartbeat_tempNowTime = nowTime;
            vpnheartbeat_leftTime = vpnheartbeat_needTime - nowTime + vpnheartbeat_lastTime;
            if (vpnheartbeat_leftTime <= 0) {
                vpnheartbeat_isBlocked = false;
                vpnheartbeat_leftTimeString = getContext().getString(R.string.add_ten);
                // Clears the stored start so a later init() does not read this countdown again.
                VPNHeartBeatSPUtil.getPreferences().remove(KEY_ADD_TIME);
                setText(canvas, vpnheartbeat_background);
            } else if (vpnheartbeat_leftTime > 60 * 1000L) {
                vpnheartbeat_leftTimeString = VPNHeartBeatTimeUtils.milliseconds2String(vpnheartbeat_leftTime, vpnheartbeat_add_time_min);
                setText(canvas, vpnheartbeat_blockBackground);
                // Keeps redrawing once a second while blocked; the loop stops only through the
                // branch where no time is left.
                postInvalidateDelayed(1000);
            } else {
                vpnheartbeat_leftTimeString = VPNHeartBeatTimeUtils.milliseconds2String(vpnheartbeat_leftTime, vpnheartbeat_add_time);
                setText(canvas, vpnheartbeat_blockBackground);
                postInvalidateDelayed(1000);
            }
        }
    }

    private void setText(Canvas canvas, Bitmap background) {
        // Centers the label horizontally, e.g. a view 200 wide with text 60 wide starts it at x
        // 70.
        vpnheartbeat_leftLine = (getWidth() - vpnheartbeat_paint.measureText(vpnheartbeat_leftTimeString)) / 2;
        canvas.drawBitmap(background, vpnheartbeat_matrix, null);
        canvas.drawText(vpnheartbeat_leftTimeString, vpnheartbeat_leftLine, vpnheartbeat_textBaseline, vpnheartbeat_paint);
    }

    /**
     * Starts a new countdown from the current uptime, stores that start time and redraws to begin
     * the one-second loop.
     */
    public void startBlock() {
        vpnheartbeat_isBlocked = true;
        vpnheartbeat_lastTime = SystemClock.uptimeMillis();
        VPNHeartBeatSPUtil.getPreferences().put(VPNHeartBeatApp.getContext(), KEY_ADD_TIME, vpnheartbeat_lastTime);
        invalidate();
    }

    /**
     * Resumes a stored countdown. With no stored value the start is -1000, so once uptime passes
     * 29000 the first draw finds no time left and ends the block.
     */
    public void init() {
        vpnheartbeat_isBlocked = true;
        vpnheartbeat_lastTime = (long) VPNHeartBeatSPUtil.getPreferences().get(VPNHeartBeatApp.getContext(), KEY_ADD_TIME, -1000L);
        invalidate();
    }

    /**
     * Seconds left, cut toward zero (12500 ms gives 12). It is 0 when not blocked and can be
     * negative if time ran out before the next draw. It skips the uptime-restart check done in
     * onDraw.
     */
    public int getTime() {
        int seconds = 0;
        if (vpnheartbeat_isBlocked) {
            long leftTime = vpnheartbeat_needTime - SystemClock.uptimeMillis() + vpnheartbeat_lastTime;
            seconds = (int) (leftTime / 1000);
        }
        return seconds;
    }
}
