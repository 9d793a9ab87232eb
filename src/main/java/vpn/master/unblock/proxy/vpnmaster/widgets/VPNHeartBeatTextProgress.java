/*
 * Draws a formatted progress number centered along the bottom of the view, or a plain message in
 * its place. setToProgress sets a target. Each onDraw then moves the shown value one step toward
 * it and calls invalidate() until the two match, so the number counts up or down one frame at a
 * time. setToProgressDirect jumps straight to a value, and setMsg switches to message mode until
 * one of the progress setters is called again.
 */
package vpn.master.unblock.proxy.vpnmaster.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSizeUtils;

public class VPNHeartBeatTextProgress extends AppCompatTextView {
    private Paint vpnheartbeat_paint;

    /**
     * How far the shown value moves on each frame of the count animation.
     */
    private static final int STEP_TO_CHANGE = 1;

    float vpnheartbeat_leftLine;
    float vpnheartbeat_textBaseline;

    /**
     * Text being drawn: a formatted progress string in progress mode, the message from setMsg in
     * message mode.
     */
    private String vpnheartbeat_text;

    private boolean vpnheartbeat_isShowMsg;

    /**
     * The value currently shown; it follows vpnheartbeat_toProgress one step per frame.
     */
    private int vpnheartbeat_nowProgress = 0;
    private int vpnheartbeat_toProgress = 0;

    public VPNHeartBeatTextProgress(Context context) {
        this(context, null);
    }

    public VPNHeartBeatTextProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPNHeartBeatTextProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        vpnheartbeat_paint = new Paint();
        vpnheartbeat_paint.setColor(getResources().getColor(R.color.white_alpha));
        vpnheartbeat_paint.setTextSize(VPNHeartBeatSizeUtils.sp2px(context, 14));
        vpnheartbeat_paint.setAntiAlias(true);

        // Formats progress 0 at construction so onMeasure has text to measure before the first
        // draw.
        vpnheartbeat_text = String.format(getContext().getString(R.string.text_progress), vpnheartbeat_nowProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);


        // Places the baseline one descent above the bottom edge, so the lowest parts of the glyphs
        // touch the bottom of the view.
        vpnheartbeat_textBaseline = height - vpnheartbeat_paint.descent();

        vpnheartbeat_leftLine = (width - vpnheartbeat_paint.measureText(vpnheartbeat_text)) / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (vpnheartbeat_isShowMsg) {
            // Message mode centers the text by the current width; no invalidate, so it draws once
            // per external redraw.
            float leftLine = (getWidth() - vpnheartbeat_paint.measureText(vpnheartbeat_text)) / 2;
            canvas.drawText(vpnheartbeat_text, leftLine, vpnheartbeat_textBaseline, vpnheartbeat_paint);
        } else {
            if (vpnheartbeat_nowProgress < vpnheartbeat_toProgress) {
                vpnheartbeat_nowProgress += STEP_TO_CHANGE;
                // Clamps so a step larger than the remaining gap cannot pass the target, e.g.
                // going from 3 toward 6 shows 4, 5, 6 and stops.
                if (vpnheartbeat_nowProgress >= vpnheartbeat_toProgress) {
                    vpnheartbeat_nowProgress = vpnheartbeat_toProgress;
                }
                setText(canvas);
                // Asking for another frame from inside onDraw is what drives the animation; it
                // stops when the values match and the last branch draws without invalidating.
                invalidate();
            } else if (vpnheartbeat_nowProgress > vpnheartbeat_toProgress) {
                vpnheartbeat_nowProgress -= STEP_TO_CHANGE;
                if (vpnheartbeat_nowProgress <= vpnheartbeat_toProgress) {
                    vpnheartbeat_nowProgress = vpnheartbeat_toProgress;
                }
                setText(canvas);
                invalidate();
            } else {
                setText(canvas);
            }
        }
    }

    private void setText(Canvas canvas) {
        // The string is rebuilt from the current value on every frame, so the width measured in
        // onMeasure is replaced here.
        vpnheartbeat_text = String.format(getContext().getString(R.string.text_progress), vpnheartbeat_nowProgress);
        vpnheartbeat_leftLine = (getWidth() - vpnheartbeat_paint.measureText(vpnheartbeat_text)) / 2;
        canvas.drawText(vpnheartbeat_text, vpnheartbeat_leftLine, vpnheartbeat_textBaseline, vpnheartbeat_paint);
    }

    /**
     * Animates from the value now shown to the new target; calling it again mid-animation just
     * changes the target.
     */
    public void setToProgress(int toProgress) {
        vpnheartbeat_isShowMsg = false;
        this.vpnheartbeat_toProgress = toProgress;
        invalidate();
    }

    /**
     * Sets both the shown and target values to the same number, so the next draw shows it with no
     * animation.
     */
    public void setToProgressDirect(int toProgress) {
        vpnheartbeat_isShowMsg = false;
        this.vpnheartbeat_nowProgress = toProgress;
        this.vpnheartbeat_toProgress = vpnheartbeat_nowProgress;
        invalidate();
    }

    /**
     * Shows msg in place of the number; the progress values are kept and the number returns on the
     * next setToProgress call.
     */
    public void setMsg(String msg) {
        vpnheartbeat_isShowMsg = true;
        vpnheartbeat_text = msg;
        invalidate();
    }

}
