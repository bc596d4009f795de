package com.welvetro.mindor.share.ap;

import androidx.recyclerview.widget.RecyclerView;

import com.braderio.base.components.BaseAdapter;

/**
 * Adapter base of the AP and BLE set-up lists (rows bound in onBindHolder, clicks by position).
 */
public abstract class ApBaseAdapter<VH extends RecyclerView.ViewHolder> extends BaseAdapter<VH> {
}
