/*
 * Attaches a click and a long-click handler on every bind and forwards the row's adapter position
 * to whichever listeners the setters stored.
 */
package com.telink.ble.mesh.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base recyclerview adapter: subclasses call super.onBindViewHolder so a row's click and long
 * click reach the listeners with the row's current position.
 */
public abstract class BaseRecyclerViewAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull V holder, int position) {
        // Set on every bind, with the listener field checked only at click time, so a listener set
        // or replaced after rows were bound still gets clicks.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) onItemClickListener.onItemClick(pos);
        });
        // Returns false, leaving the long press unconsumed, when no listener is set or the row has
        // no adapter position; otherwise the listener's own result decides.
        holder.itemView.setOnLongClickListener(v ->
                onItemLongClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && onItemLongClickListener.onLongClick(holder.getAdapterPosition()));
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onLongClick(int position);
    }
}
