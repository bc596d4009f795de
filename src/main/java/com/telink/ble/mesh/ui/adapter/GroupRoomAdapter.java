/*
 * Shows mesh groups as room rows with an icon, name, device count and switch, and forwards switch
 * taps to the OnClick callback given at construction. The callback gets the group at the row's
 * current adapter position, looked up at click time rather than captured at bind time, so it stays
 * correct after rows move. The icon and switch both mirror the group's isCheck field. The adapter
 * never changes that field itself, so the callback's owner must update the data and notify.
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

public class GroupRoomAdapter extends BaseRecyclerViewAdapter<GroupRoomAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Must not be null, because the first switch tap calls it directly.
     */
    private final OnClick onClick;
    private final List<MeshGroupData> mGroups;

    public GroupRoomAdapter(Context context, List<MeshGroupData> groups, OnClick onClick) {
        this.mContext = context;
        this.mGroups = groups;
        this.onClick = onClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.tvIcon = view.findViewById(R.id.tv_icon);
        holder.tvName = view.findViewById(R.id.tv_name);
        holder.switch_on_off = view.findViewById(R.id.tv_switch);
        holder.tvCount = view.findViewById(R.id.tv_count);
        holder.tvLine = view.findViewById(R.id.tv_line);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mGroups == null ? 0 : mGroups.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvCount;
        TextView tvIcon;
        TextView switch_on_off;
        TextView tvLine;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MeshGroupData data = this.mGroups.get(position);
        // Count text is the group's item count followed by a fixed suffix.
        holder.tvCount.setText(data.getItemCount() + "个设备");
        holder.tvName.setText(data.getName());
        // The icon resource is chosen from the row position as well as the group.
        holder.tvIcon.setBackgroundResource(data.getIconBle(position));

        holder.switch_on_off.setTag(position);
        // A new listener is set on every bind, replacing the one a recycled holder still carries.
        holder.switch_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // Ignores the click if the row was removed and the position is NO_POSITION.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                MeshGroupData groupData = mGroups.get(position);
                onClick.click(groupData, position);
            }
        });
        // Both views read isCheck, so the icon and switch highlight together.
        holder.tvIcon.setSelected(data.isCheck);
        holder.switch_on_off.setSelected(data.isCheck);
        // The divider is hidden on the last row only: with 5 groups, only position 4 gets GONE.
        holder.tvLine.setVisibility(holder.getAdapterPosition() == mGroups.size() - 1 ? View.GONE : View.VISIBLE);
    }

    public interface OnClick {
        void click(MeshGroupData data, int position);
    }
}
