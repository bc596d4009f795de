/*
 * Renders each join-binding row as its name, a switch view whose selected state mirrors the row's
 * select flag, and an icon chosen from the row's pid. The list is held by reference, so the
 * activity edits it in place and then calls notifyDataSetChanged; the adapter itself never changes
 * it.
 */
package com.example.rcui.irnew;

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

public class RcGroupJoinAdapter extends BaseRecyclerViewAdapter<RcGroupJoinAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Owned by the caller; getItemCount treats null as an empty list.
     */
    private final List<DeviceJoinBean.DataBean> mGroups;
    private boolean enable;

    public RcGroupJoinAdapter(Context context, List<DeviceJoinBean.DataBean> list) {
        this.mContext = context;
        this.mGroups = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.item_plug_relate_sui_set, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // Child views are looked up once, when the holder is created, so binding only sets their
        // content.
        holder.tvName = itemView.findViewById(R.id.tv_name);
        holder.tvSwitch = itemView.findViewById(R.id.tv_switch);
        holder.tvLine = itemView.findViewById(R.id.tv_line);
        holder.ivImg = itemView.findViewById(R.id.iv_img);
        return holder;
    }

    @Override
    public int getItemCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.tvName.setText(this.mGroups.get(position).getName());
        holder.tvSwitch.setSelected(this.mGroups.get(position).isSelect());
        // The icon depends only on pid and is looked up through GateWayDevice.getOnIcon.
        holder.ivImg.setImageResource(GateWayDevice.getOnIcon(this.mGroups.get(position).getPid()));

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvLine;
        TextView tvName;
        TextView tvSwitch;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
