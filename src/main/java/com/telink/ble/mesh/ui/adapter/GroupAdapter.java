package com.telink.ble.mesh.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.ble.mesh.model.GroupInfo;
import com.welvetro.mindor.R;

import java.util.List;

/**
 * Lists the mesh groups with their icon, name and on/off state.
 */
public class GroupAdapter extends BaseRecyclerViewAdapter<GroupAdapter.ViewHolder> {
    private final Context context;
    private final List<GroupInfo> groups;

    public GroupAdapter(Context context, List<GroupInfo> groups) {
        this.context = context;
        // The caller's list is kept as given, so changes to it show only after the adapter is
        // notified.
        this.groups = groups;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // super attaches the row click listeners; an override that skips it loses row clicks.
        super.onBindViewHolder(holder, position);
        GroupInfo group = groups.get(position);
        holder.tvIcon.setBackgroundResource(group.getIconBle(position));
        // selected drives both the icon's selected state and the on/off text, so the two always
        // agree.
        holder.tvIcon.setSelected(group.selected);
        holder.tvName.setText(group.name);
        holder.tvSwitch.setText(group.getStringText(group.selected));
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty one.
        return groups == null ? 0 : groups.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvIcon, tvName, tvSwitch;

        ViewHolder(View view) {
            super(view);
            tvIcon = view.findViewById(R.id.tv_icon);
            tvName = view.findViewById(R.id.tv_name);
            tvSwitch = view.findViewById(R.id.tv_switch);
        }
    }
}
