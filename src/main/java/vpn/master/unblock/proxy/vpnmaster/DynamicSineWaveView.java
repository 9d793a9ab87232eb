/*
 * Draws each added wave as a line through points 4 pixels apart, stroked with that wave's own
 * Paint. addWave adds a wave and a Path at the same index, and setBaseWaveAmplitudeScale scales
 * every height. onDraw rebuilds all paths from the shared time. startAnimation and stopAnimation
 * only switch whether onDraw moves that time forward and asks for the next frame.
 */
package vpn.master.unblock.proxy.vpnmaster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws sine waves across the view's width, centred vertically. While animated, each wave moves by
 * its speed in cycles per second.
 */
public class DynamicSineWaveView extends View {

    private List<VPNHeartBeatWave> vpnheartbeat_waves = new ArrayList<VPNHeartBeatWave>();
    /**
     * Matches vpnheartbeat_waves by index; each Path is reset and refilled on every draw rather
     * than made anew.
     */
    private List<Path> vpnheartbeat_paths = new ArrayList<Path>();
    private float vpnheartbeat_baseWaveAmplitudeScale = 1f;
    private boolean vpnheartbeat_isAnimating = false;
    /**
     * Seconds of animation shown so far; kept across stop and start so a wave resumes where it was.
     */
    private float vpnheartbeat_time = 0;
    private long vpnheartbeat_lastFrame;

    public DynamicSineWaveView(Context context) {
        this(context, null);
    }

    public DynamicSineWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicSineWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param amplitude part of half the view's height the wave rises, 0..1
     * @param frequency cycles across the view's width
     * @param speed     cycles per second the wave moves while animated
     */
    public void addWave(float amplitude, float frequency, float speed, int color, float strokeWidth) {
        VPNHeartBeatWave wave = new VPNHeartBeatWave();
        wave.vpnheartbeat_amplitude = amplitude;
        wave.vpnheartbeat_frequency = frequency;
        wave.vpnheartbeat_speed = speed;
        wave.vpnheartbeat_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wave.vpnheartbeat_paint.setStyle(Paint.Style.STROKE);
        wave.vpnheartbeat_paint.setColor(color);
        wave.vpnheartbeat_paint.setStrokeWidth(strokeWidth);
        vpnheartbeat_waves.add(wave);
        vpnheartbeat_paths.add(new Path());
        invalidate();
    }

    public void setBaseWaveAmplitudeScale(float scale) {
        vpnheartbeat_baseWaveAmplitudeScale = scale;
        invalidate();
    }

    public void startAnimation() {
        if (!vpnheartbeat_isAnimating) {
            vpnheartbeat_isAnimating = true;
            // Starting the clock from now keeps the paused stretch out of the time; without it the
            // waves would jump ahead by the whole pause.
            vpnheartbeat_lastFrame = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stopAnimation() {
        // There is no invalidate here: the next onDraw sees the cleared flag, does not move the
        // time and posts no further frame, so the waves stay where they are.
        vpnheartbeat_isAnimating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (vpnheartbeat_isAnimating) {
            long now = SystemClock.uptimeMillis();
            vpnheartbeat_time += (now - vpnheartbeat_lastFrame) / 1000f;
            vpnheartbeat_lastFrame = now;
        }
        int width = getWidth();
        float middle = getHeight() / 2f;
        for (int i = 0; i < vpnheartbeat_waves.size(); i++) {
            VPNHeartBeatWave wave = vpnheartbeat_waves.get(i);
            Path path = vpnheartbeat_paths.get(i);
            path.reset();
            // Peak in pixels. Amplitude 0.5 at scale 1 in a 200-pixel-high view gives 0.5 * 1 *
            // 100 = 50 above and below the middle.
            float height = wave.vpnheartbeat_amplitude * vpnheartbeat_baseWaveAmplitudeScale * middle;
            // Speed 0.5 after 1 second gives a phase of pi, which is half a cycle.
            float phase = (float) (2 * Math.PI * wave.vpnheartbeat_speed * vpnheartbeat_time);
            // The last point lands on the right edge only when width is a multiple of 4; otherwise
            // the line ends up to 3 pixels short.
            for (int x = 0; x <= width; x += 4) {
                // Subtracting from middle makes a positive sine rise, because canvas y grows
                // downward. With width 400, frequency 2 and phase 0, x = 100 gives sin(pi) = 0 and
                // lies on the middle.
                float y = middle - height * (float) Math.sin(2 * Math.PI * wave.vpnheartbeat_frequency * x / width + phase);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, wave.vpnheartbeat_paint);
        }
        if (vpnheartbeat_isAnimating) {
            // Redraws each frame until stopAnimation().
            postInvalidateOnAnimation();
        }
    }

    private static class VPNHeartBeatWave {
        float vpnheartbeat_amplitude;
        float vpnheartbeat_frequency;
        float vpnheartbeat_speed;
        Paint vpnheartbeat_paint;
    }
}
