/*
 * Declares the contract for list adapters with selectable rows: subclasses check or uncheck every
 * row through setAll, report full selection through allSelected, and notify one stored listener.
 */
package com.telink.ble.mesh.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base recyclerview adapter class for lists with selectable items
 *
 */
public abstract class BaseSelectableListAdapter<V extends RecyclerView.ViewHolder> extends BaseRecyclerViewAdapter<V> {

    
    /**
     * Package-visible and may be null; subclasses must call it themselves, since nothing here
     * fires it.
     */
    SelectStatusChangedListener statusChangedListener;

    public void setStatusChangedListener(SelectStatusChangedListener statusChangedListener) {
        this.statusChangedListener = statusChangedListener;
    }

    public abstract void setAll(boolean checked);

    public abstract boolean allSelected();

    public interface SelectStatusChangedListener {
        void onStatusChanged(BaseSelectableListAdapter adapter);
    }
}
