/*
 * Lists rooms, each row showing the room name and a checked or unchecked add icon chosen by the
 * room's check flag. The adapter keeps the caller's list itself rather than a copy. After toggling
 * a flag or changing the list, the caller must notify the adapter for rows to redraw. Rows reuse
 * the item_date layout and its ids.
 */
package com.example.rcui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.R;

import java.util.List;

/**
 * Rooms with a check mark for each room whose check flag is set.
 */
public class GroupRoomInfoAdapter extends BaseRecyclerViewAdapter<GroupRoomInfoAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private final List<RoomIcon> rooms;

    public GroupRoomInfoAdapter(Context context, List<RoomIcon> rooms) {
        this.mContext = context;
        this.rooms = rooms;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent's layout params apply but RecyclerView itself adds
        // the view.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_date, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RoomIcon room = rooms.get(position);
        holder.tvName.setText(room.getRoomName());
        // A true flag shows btn_add_checked and a false flag shows btn_add_unchecked.
        holder.ivCheck.setImageResource(room.getCheck() ? R.mipmap.btn_add_checked : R.mipmap.btn_add_unchecked);
    }

    @Override
    public int getItemCount() {
        return rooms == null ? 0 : rooms.size();
    }

    /**
     * Looks up the two row views once per inflated row, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final ImageView ivCheck;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_date_item_date);
            ivCheck = itemView.findViewById(R.id.iv_image_item_date);
        }
    }
}
