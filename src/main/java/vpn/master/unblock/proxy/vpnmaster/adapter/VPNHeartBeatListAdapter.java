/*
 * Binds a list of VpnDetail to rows inflated from the layout id given at construction. Each row's
 * flag comes from VPNHeartBeatCountryIcoUtil.getRes on the country, and its text from the address
 * name. The list is held by reference, not copied, so changes to it need setNewData or a notify
 * before they show.
 */
package vpn.master.unblock.proxy.vpnmaster.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vpn.master.unblock.proxy.vpnmaster.R;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatBean;
import vpn.master.unblock.proxy.vpnmaster.ui.VPNHeartBeatListActivity;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatCountryIcoUtil;

/**
 * Rows of the server list: each shows the server's flag and address name, and a tap hands the
 * server back to the list screen.
 */
public class VPNHeartBeatListAdapter extends RecyclerView.Adapter<VPNHeartBeatListAdapter.VPNHeartBeatHolder> {

    private final int vpnheartbeat_layoutId;
    private List<VPNHeartBeatBean.VpnDetail> vpnheartbeat_list;

    public VPNHeartBeatListAdapter(int layoutId, List<VPNHeartBeatBean.VpnDetail> list) {
        this.vpnheartbeat_layoutId = layoutId;
        // A null list becomes an empty one, so getItemCount and binding never meet null.
        this.vpnheartbeat_list = list == null ? new ArrayList<VPNHeartBeatBean.VpnDetail>() : list;
    }

    public void setNewData(List<VPNHeartBeatBean.VpnDetail> list) {
        this.vpnheartbeat_list = list == null ? new ArrayList<VPNHeartBeatBean.VpnDetail>() : list;
        notifyDataSetChanged();
    }

    @Override
    public VPNHeartBeatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VPNHeartBeatHolder(LayoutInflater.from(parent.getContext()).inflate(vpnheartbeat_layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final VPNHeartBeatHolder holder, int position) {
        final VPNHeartBeatBean.VpnDetail detail = vpnheartbeat_list.get(position);
        holder.vpnheartbeat_flag.setImageResource(VPNHeartBeatCountryIcoUtil.getRes(detail.getCountry()));
        holder.vpnheartbeat_name.setText(detail.getAddress_name());
        // A recycled holder gets a new listener on every bind, so a tap always passes the detail
        // of the row now shown, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VPNHeartBeatListActivity.setResult(holder.itemView.getContext(), detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return vpnheartbeat_list.size();
    }

    static class VPNHeartBeatHolder extends RecyclerView.ViewHolder {

        ImageView vpnheartbeat_flag;
        TextView vpnheartbeat_name;

        VPNHeartBeatHolder(View itemView) {
            super(itemView);
            // Both ids must exist in the inflated layout; otherwise these fields are null and
            // binding throws.
            vpnheartbeat_flag = itemView.findViewById(R.id.vpnheartbeat_item_flag);
            vpnheartbeat_name = itemView.findViewById(R.id.vpnheartbeat_item_name);
        }
    }
}
