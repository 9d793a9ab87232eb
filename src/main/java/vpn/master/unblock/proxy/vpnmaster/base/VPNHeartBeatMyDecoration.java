/*
 * Reserves a strip under each row whose adapter position is below count - 1, and paints it in
 * R.color.divider across the list's inner width. With count 5, rows 0 to 3 get a divider and row 4
 * does not. The count is fixed at construction, so rows added later beyond it get none.
 */
package vpn.master.unblock.proxy.vpnmaster.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import vpn.master.unblock.proxy.vpnmaster.R;

/**
 * A thin divider line under every row but the last of the given count.
 */
public class VPNHeartBeatMyDecoration extends RecyclerView.ItemDecoration {

    private final int vpnheartbeat_count;
    private final int vpnheartbeat_height;
    private final Paint vpnheartbeat_paint;

    public VPNHeartBeatMyDecoration(Context context, int count) {
        this.vpnheartbeat_count = count;
        // Truncates density to whole pixels with a floor of 1: 2.75 gives 2, and 0.75 gives 1.
        this.vpnheartbeat_height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        vpnheartbeat_paint = new Paint();
        vpnheartbeat_paint.setColor(context.getResources().getColor(R.color.divider));
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION covers views that are being removed; they get no divider.
        return position != RecyclerView.NO_POSITION && position < vpnheartbeat_count - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? vpnheartbeat_height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Painted into the gap that getItemOffsets reserved below this child.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + vpnheartbeat_height, vpnheartbeat_paint);
            }
        }
    }
}
