/*
 * Drives a slot-style draw over nine ItemView cells found at inflate time. A main-looper Runnable
 * moves the focus one ring cell per step, and tryToStop sets a count of remaining steps that also
 * lengthens each delay. When the count runs out, the state becomes GAME_UNGET and OnFinish reports
 * the chosen index; state changes made through setGameState reach ButtonChange.
 */
package vpn.master.unblock.proxy.vpnmaster.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatTimeUtils;

/**
 * Lucky draw panel. Its ItemView descendants, in layout order, are the 8 ring cells (clockwise)
 * and then the centre cell, which shows the left time. The focus runs round the ring until
 * tryToStop lands it on the drawn cell.
 */
public class VPNHeartBeatLuckyMonkeyPanelView extends FrameLayout {

    public static final int GAME_STOPPING = 0;
    public static final int GAME_RUNNING = 1;
    /**
     * Stopped on a prize that has not been taken yet.
     */
    public static final int GAME_UNGET = 2;

    private static final int RING_SIZE = 8;
    private static final int STEP_TIME = 50;
    /**
     * Added to the step time for each step after tryToStop, so the focus slows down.
     */
    private static final int SLOW_DOWN_TIME = 15;

    /**
     * Filled once by onFinishInflate; at least nine cells are needed, the ninth being the centre,
     * or the get calls throw IndexOutOfBoundsException.
     */
    private List<ItemView> vpnheartbeat_items = new ArrayList<ItemView>();
    private Handler vpnheartbeat_handler = new Handler(Looper.getMainLooper());
    private LuckyLisntener vpnheartbeat_listener;
    private int vpnheartbeat_state = GAME_STOPPING;
    private int vpnheartbeat_current = 0;
    /**
     * Only reported back through OnFinish; where the focus actually stops comes from stepsLeft.
     */
    private int vpnheartbeat_stopIndex;
    /**
     * Steps left before stopping; -1 until tryToStop.
     */
    private int vpnheartbeat_stepsLeft = -1;
    private int vpnheartbeat_stepTime = STEP_TIME;

    private Runnable vpnheartbeat_step = new Runnable() {
        @Override
        public void run() {
            vpnheartbeat_items.get(vpnheartbeat_current).setFocus(false);
            // Modulo 8 keeps the focus on the ring, so the centre cell at index 8 is never
            // focused.
            vpnheartbeat_current = (vpnheartbeat_current + 1) % RING_SIZE;
            vpnheartbeat_items.get(vpnheartbeat_current).setFocus(true);
            // Before tryToStop, stepsLeft is -1, so neither branch below fires and the focus keeps
            // circling at the base speed.
            if (vpnheartbeat_stepsLeft > 0) {
                vpnheartbeat_stepsLeft--;
                vpnheartbeat_stepTime += SLOW_DOWN_TIME;
            }
            if (vpnheartbeat_stepsLeft == 0) {
                vpnheartbeat_stepsLeft = -1;
                setGameState(GAME_UNGET);
                if (vpnheartbeat_listener != null) {
                    vpnheartbeat_listener.OnFinish(vpnheartbeat_stopIndex);
                }
            } else {
                vpnheartbeat_handler.postDelayed(this, vpnheartbeat_stepTime);
            }
        }
    };

    public VPNHeartBeatLuckyMonkeyPanelView(Context context) {
        this(context, null);
    }

    public VPNHeartBeatLuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPNHeartBeatLuckyMonkeyPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findItems(this);
        // The prizes array must hold at least eight strings, one per ring cell, in the same order.
        String[] prizes = getResources().getStringArray(R.array.vpnheartbeat_lucky_prizes);
        for (int i = 0; i < RING_SIZE; i++) {
            vpnheartbeat_items.get(i).setText(prizes[i]);
        }
    }

    private void findItems(ViewGroup group) {
        // Depth first, in child order; this is what maps layout order to ring indices.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ItemView) {
                vpnheartbeat_items.add((ItemView) child);
            } else if (child instanceof ViewGroup) {
                findItems((ViewGroup) child);
            }
        }
    }

    public void setListener(LuckyLisntener listener) {
        vpnheartbeat_listener = listener;
    }

    /**
     * Shows the seconds as "HH:MM:SS" on the centre cell.
     */
    public void setLifeTime(float seconds) {
        vpnheartbeat_items.get(RING_SIZE).setText(VPNHeartBeatTimeUtils.getLeftTime(seconds));
    }

    public int getGameState() {
        return vpnheartbeat_state;
    }

    public void setGameState(int state) {
        vpnheartbeat_state = state;
        if (vpnheartbeat_listener != null) {
            vpnheartbeat_listener.ButtonChange(state);
        }
    }

    /**
     * Moves the focus round the ring, one cell per step, until tryToStop.
     */
    public void startGame() {
        // Sets the field directly, so ButtonChange is not called for GAME_RUNNING. The focus
        // continues from its last cell rather than from index 0.
        vpnheartbeat_state = GAME_RUNNING;
        vpnheartbeat_stepsLeft = -1;
        vpnheartbeat_stepTime = STEP_TIME;
        // Removing any pending step first stops a second startGame from running two step chains at
        // once, which would double the speed.
        vpnheartbeat_handler.removeCallbacks(vpnheartbeat_step);
        vpnheartbeat_handler.postDelayed(vpnheartbeat_step, vpnheartbeat_stepTime);
    }

    /**
     * Slows the focus down over one more lap and stops it on the cell at index.
     */
    public void tryToStop(int index) {
        vpnheartbeat_stopIndex = index;
        // Steps to reach the cell from the current one, plus a full lap: at least 8, at most 15.
        vpnheartbeat_stepsLeft = (index - vpnheartbeat_current + RING_SIZE) % RING_SIZE + RING_SIZE;
    }

    public interface LuckyLisntener {
        void OnFinish(int result);

        void ButtonChange(int result);
    }
}
