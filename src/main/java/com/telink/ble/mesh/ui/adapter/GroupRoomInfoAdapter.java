/*
 * Lists mesh groups as room rows with icon, name, device count and switch, marking the switch and
 * icon selected when the group contains the device at the given address. No click handling is
 * attached, so rows only display state. Membership is read through isContainItem at bind time, so
 * a change in membership shows only after a notify.
 */
package com.telink.ble.mesh.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.R;
import com.telink.ble.mesh.activity.bean.MeshGroupData;

import java.util.List;

public class GroupRoomInfoAdapter extends BaseRecyclerViewAdapter<GroupRoomInfoAdapter.ViewHolder> {
    private final Context mContext;
    private final List<MeshGroupData> mGroups;
    /**
     * Device address tested against each group with isContainItem.
     */
    private final int address;
    private boolean enable;

    public GroupRoomInfoAdapter(Context context, List<MeshGroupData> groups, int address) {
        this.mContext = context;
        this.mGroups = groups;
        this.address=address;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_room_device_group, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.tvSwitch = view.findViewById(R.id.tv_switch);

        holder.tvLine = view.findViewById(R.id.tv_line);
        holder.tvIcon = view.findViewById(R.id.tv_icon);
        holder.tvName = view.findViewById(R.id.tv_name);
        holder.tvCount = view.findViewById(R.id.tv_count);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mGroups == null ? 0 : mGroups.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSwitch;
        TextView tvName;
        TextView tvLine;
        TextView tvIcon;
        TextView tvCount;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(GroupRoomInfoAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MeshGroupData data = this.mGroups.get(position);
        holder.tvName.setText(data.getName());
        holder.tvIcon.setBackgroundResource(data.getIconBle(position));
        // The switch and icon both use the same membership check, so they show the same state.
        holder.tvSwitch.setSelected(data.isContainItem(address));
        holder.tvIcon.setSelected(data.isContainItem(address));
        // Appends a fixed suffix to the group's item count.
        holder.tvCount.setText(data.getItemCount() + "个设备");
        // The divider is hidden on the last row only: with 4 groups, position 3.
        holder.tvLine.setVisibility(holder.getAdapterPosition() == mGroups.size() - 1 ? View.GONE : View.VISIBLE);
    }
    /**
     * Stores the flag and rebinds all rows through notifyDataSetChanged.
     */
    public void setEnabled(boolean enable) {
        this.enable = enable;
        this.notifyDataSetChanged();
    }

    public boolean getEnabled() {
        return this.enable;
    }
}
