/*
 * Lists mesh groups as rows with a name and a switch whose selected state shows whether the group
 * contains the device at the address given at construction. The list is held by reference, so the
 * caller's changes show only after a notify. Each row hides its divider when it is the last one.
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

public class GroupInfoAdapter extends BaseRecyclerViewAdapter<GroupInfoAdapter.ViewHolder> {
    private final Context mContext;
    private final List<MeshGroupData> mGroups;
    /**
     * Device address tested against each group with isContainItem to set the switch; fixed for the
     * adapter's life.
     */
    private final int address;
    private boolean enable;

    public GroupInfoAdapter(Context context, List<MeshGroupData> groups, int address) {
        this.mContext = context;
        this.mGroups = groups;
        this.address=address;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_group2, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.tvSwitch = view.findViewById(R.id.tv_switch);
        holder.tvName = view.findViewById(R.id.tv_name);
        holder.tvLine = view.findViewById(R.id.tv_line);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return mGroups == null ? 0 : mGroups.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSwitch;
        TextView tvName;
        TextView tvLine;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(GroupInfoAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MeshGroupData data = this.mGroups.get(position);
        // Rows whose product id starts with A7C130, or whose mac address starts with A7C132, show
        // the btnName field as it is; all other rows go through getBtnName().
        if(data.getProductId().startsWith("A7C130") || data.macAddress.startsWith("A7C132")){
            holder.tvName.setText(data.btnName);
        }else{
            holder.tvName.setText(data.getBtnName());
        }
        holder.tvSwitch.setSelected(data.isContainItem(address));
        // The divider is hidden on the last row only: with 3 groups, position 2 gets GONE and
        // positions 0 and 1 get VISIBLE.
        holder.tvLine.setVisibility(holder.getAdapterPosition() == mGroups.size() - 1 ? View.GONE : View.VISIBLE);
    }
    /**
     * Stores the flag and rebinds every row through notifyDataSetChanged.
     */
    public void setEnabled(boolean enable) {
        this.enable = enable;
        this.notifyDataSetChanged();
    }

    public boolean getEnabled() {
        return this.enable;
    }
}
