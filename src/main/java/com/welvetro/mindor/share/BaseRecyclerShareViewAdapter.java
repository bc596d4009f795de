/*
 * Binds one shared-device row per item. Subclasses say how to get an item's product id and name;
 * the base inflates the row, picks the icon from the id map and attaches the view listener. The
 * adapter holds the caller's list and map by reference, so changes to them show on the next bind
 * or count.
 */
package com.welvetro.mindor.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.rcui.BaseRecyclerViewAdapter;
import com.welvetro.mindor.R;

import java.util.List;
import java.util.Map;

/**
 * Base of the shared-device lists: one row per item with its product icon (looked up in icons by
 * product id) and name. A row tap goes to the item listener, or to the view listener when one is set.
 */
public abstract class BaseRecyclerShareViewAdapter<T> extends BaseRecyclerViewAdapter<BaseRecyclerShareViewAdapter.DeviceHolder> {
    private final Context context;
    private final List<T> items;
    private final Map<String, Integer> icons;
    private OnViewClickListener onViewClickListener;

    protected BaseRecyclerShareViewAdapter(Context context, List<T> items, Map<String, Integer> icons) {
        this.context = context;
        this.items = items;
        this.icons = icons;
    }

    /**
     * The returned value is looked up in icons as is, so it must match the map's keys exactly.
     */
    protected abstract String productId(T item);

    protected abstract String name(T item);

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // while leaving it to add the view itself.
        return new DeviceHolder(LayoutInflater.from(context).inflate(R.layout.item_share_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        T item = items.get(position);
        // A missing key yields null, so setImageResource is skipped and the row keeps whatever
        // image it already showed.
        Integer icon = icons.get(productId(item));
        if (icon != null) holder.ivIcon.setImageResource(icon);
        holder.tvName.setText(name(item));
        // Rows bound before setOnViewClickListener was called get no view click until they are
        // bound again.
        if (onViewClickListener != null) {
            // getAdapterPosition is read at tap time, so the position stays right after rows move.
            // It can be RecyclerView.NO_POSITION if the row is being removed.
            holder.itemView.setOnClickListener(v -> onViewClickListener.onViewClick(v, holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    public interface OnViewClickListener {
        void onViewClick(View view, int position);
    }

    protected static class DeviceHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvName;

        DeviceHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_head_item_share_device);
            tvName = itemView.findViewById(R.id.tv_name_share_device);
        }
    }
}
