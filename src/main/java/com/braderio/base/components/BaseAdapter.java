/*
 * Attaches click handling to each row as it binds, then calls the subclass's onBindHolder.
 * Listeners are kept in fields and a SparseArray and are attached only during a bind, so they need
 * to be registered before rows bind; a row bound earlier picks them up only on its next bind.
 */
package com.braderio.base.components;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter that wires item clicks, long clicks and clicks on child views (by id) for
 * each bound row, then hands the row to {@link #onBindHolder}.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private final SparseArray<OnViewClickListener> viewListeners = new SparseArray<>();

    public abstract void onBindHolder(VH holder, int position);

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (onItemClickListener != null) {
            // The position is read at click time rather than captured at bind, so a row that moved
            // without a rebind reports where it is now. NO_POSITION, as for a row being removed,
            // drops the click.
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getLayoutPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos);
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                int pos = holder.getLayoutPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    // Returning false leaves the long press unconsumed when the row has no
                    // position.
                    return false;
                }
                onItemLongClickListener.onItemLongClick(v, pos);
                return true;
            });
        }
        for (int i = 0; i < viewListeners.size(); i++) {
            // An id missing from this row's layout gives null and is skipped, so ids that only
            // some row types contain can still be registered.
            View view = holder.itemView.findViewById(viewListeners.keyAt(i));
            OnViewClickListener listener = viewListeners.valueAt(i);
            if (view != null) {
                view.setOnClickListener(v -> {
                    int pos = holder.getLayoutPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onViewClick(v, pos);
                    }
                });
            }
        }
        // Runs last, so a listener the subclass sets on one of the same views replaces the one
        // attached above.
        onBindHolder(holder, position);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void bindViewListener(int viewId, OnViewClickListener listener) {
        // A second registration for the same id replaces the first.
        viewListeners.put(viewId, listener);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnViewClickListener {
        void onViewClick(View view, int position);
    }
}
