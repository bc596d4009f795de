/*
 * Lists GateElement items in a RecyclerView as rows with a group name and a checkbox. Each bind
 * sets the name from the element and clears the checkbox. setEnabled stores a flag and redraws
 * every row. A click listener is kept as a field and reads a row position from the clicked view's
 * tag.
 */
package com.telink.ble.mesh.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.rcui.BaseRecyclerViewAdapter;
import com.welvetro.mindor.R;
import com.welvetro.mindor.entity.GateElement;

import java.util.List;

public class GroupSuiAllAdapter extends BaseRecyclerViewAdapter<GroupSuiAllAdapter.ViewHolder> {
    private final Context mContext;
    private final List<GateElement> mGroups;
    private boolean enable;

    public GroupSuiAllAdapter(Context context, List<GateElement> groups) {
        this.mContext = context;
        this.mGroups = groups;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, not just the ones that changed.
     */
    public void setEnabled(boolean enabled) {
        this.enable = enabled;
        notifyDataSetChanged();
    }

    private final View.OnClickListener clientClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must hold an Integer row position; the cast unboxes it.
            int position = (int) v.getTag();

        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_device_group, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        viewHolder.tv_name = rootView.findViewById(R.id.tv_group_name);
        viewHolder.cb_client = rootView.findViewById(R.id.cb_client);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mGroups == null ? 0 : mGroups.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.tv_name.setText(mGroups.get(position).name);
        // The box is cleared on every bind, so a recycled row never shows an earlier row's check
        // state.
        holder.cb_client.setChecked(false);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        CheckBox cb_client;

        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
