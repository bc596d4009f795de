package com.example.rcui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter of the remote-control screens whose rows report taps by position; the
 * same base as the mesh screens' adapters.
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends com.telink.ble.mesh.ui.adapter.BaseRecyclerViewAdapter<VH> {
}
