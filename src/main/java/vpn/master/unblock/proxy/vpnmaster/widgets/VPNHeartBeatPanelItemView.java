/*
 * A panel cell that inflates one of two layouts, picked by an XML attribute. It then shows an
 * overlay, a text label and an icon through the ItemView methods. The first two constructors pass
 * through to the three-argument one, which picks and inflates the layout and then looks up the
 * views inside it.
 */
package vpn.master.unblock.proxy.vpnmaster.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import vpn.master.unblock.proxy.vpnmaster.R;

public class VPNHeartBeatPanelItemView extends FrameLayout implements ItemView {

    /**
     * Values compared with the vpnheartbeat_type attribute. Any value other than 0 selects the
     * regular layout.
     */
    private static int TYPE_CENTER = 0;
    private static int TYPE_OTHER = 1;

    private View vpnheartbeat_overlay;
    private TextView vpnheartbeat_txt_present;
    private ImageView vpnheartbeat_gift_icon;

    public VPNHeartBeatPanelItemView(Context context) {
        this(context, null);
    }

    public VPNHeartBeatPanelItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPNHeartBeatPanelItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // When no attributes are given, nothing is inflated, so the three lookups below find no
        // views.
        if(attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.VPNHeartBeatPanelItemView);
            // If the attribute is missing, it defaults to TYPE_OTHER and the regular layout is
            // used.
            int type = arr.getInt(R.styleable.VPNHeartBeatPanelItemView_vpnheartbeat_type, TYPE_OTHER);
            if (type == TYPE_CENTER) {
                inflate(context, R.layout.vpnheartbeat_view_panel_item_center, this);
            } else {
                inflate(context, R.layout.vpnheartbeat_view_panel_item, this);
            }
            // Returns the TypedArray to the system once the type has been read.
            arr.recycle();
        }

        vpnheartbeat_overlay = findViewById(R.id.vpnheartbeat_overlay);
        vpnheartbeat_txt_present = findViewById(R.id.vpnheartbeat_txt_prensent);
        vpnheartbeat_gift_icon = findViewById(R.id.gfticn);
    }

    @Override
    public void setFocus(boolean focus){
        // A layout may have no overlay. Focus switches it between VISIBLE and INVISIBLE, so it
        // keeps its space in the layout either way.
        if(vpnheartbeat_overlay != null){
            vpnheartbeat_overlay.setVisibility(focus ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void setText(String text) {
        vpnheartbeat_txt_present.setText(text);
    }

    @Override
    public void setImage(int ResourceID){
        vpnheartbeat_gift_icon.setImageResource(ResourceID);
    }
}
