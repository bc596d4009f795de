/*
 * Shows a list of DeviceJoinBean.DataBean entries in a RecyclerView, one row per entry.
 * onCreateViewHolder inflates the row and looks up its views once, and onBindViewHolder fills them
 * from the entry at that position: the name, the selected state of the switch view, and an icon
 * chosen from the entry's pid. The list is kept by reference, so later changes to it show only
 * after a notify call.
 */
package com.telink.ble.mesh.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.rcui.BaseRecyclerViewAdapter;
import com.welvetro.mindor.R;
import com.welvetro.mindor.entity.GateWayDevice;
import com.telink.ble.mesh.activity.bean.DeviceJoinBean;

import java.util.List;

public class GroupJoinAdapter extends BaseRecyclerViewAdapter<GroupJoinAdapter.ViewHolder> {
    private final Context mContext;
    private final List<DeviceJoinBean.DataBean> mGroups;
    private boolean enable;

    public GroupJoinAdapter(Context context, List<DeviceJoinBean.DataBean> groups) {
        this.mContext = context;
        this.mGroups = groups;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, because RecyclerView attaches and detaches
        // rows itself.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_plug_relate_sui_set, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        viewHolder.tvName = rootView.findViewById(R.id.tv_wch);
        viewHolder.tvSwitch = rootView.findViewById(R.id.tv_switch);
        viewHolder.tvLine = rootView.findViewById(R.id.tv_line);
        viewHolder.ivImg = rootView.findViewById(R.id.iv_img);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with a null list.
        return mGroups == null ? 0 : mGroups.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.tvName.setText(mGroups.get(position).getName());
        // The switch is a TextView, so its on state is shown through the selected state, which a
        // selector background or text colour can follow.
        holder.tvSwitch.setSelected(mGroups.get(position).isSelect());
        // The icon depends only on the product id returned by getPid, through
        // GateWayDevice.getOnIcon.
        holder.ivImg.setImageResource(GateWayDevice.getOnIcon(mGroups.get(position).getPid()));
    }

    /**
     * The view fields stay null until onCreateViewHolder assigns them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvSwitch, tvLine;
        ImageView ivImg;

        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
