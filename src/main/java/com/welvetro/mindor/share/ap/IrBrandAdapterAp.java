/*
 * Lists Wi-Fi scan results in a RecyclerView, one item_net_device row per result showing its SSID.
 * The row count and the row text come straight from the list given to the constructor, and rows
 * are bound through the base adapter's onBindHolder.
 */
package com.welvetro.mindor.share.ap;

import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.R;

import java.util.List;

/**
 * Device hotspots found by the Wi-Fi scan, one row per SSID.
 */
public class IrBrandAdapterAp extends ApBaseAdapter<IrBrandAdapterAp.ViewHolder> {
    private final List<ScanResult> results;

    /**
     * The list is kept as passed, not copied, so a caller that changes it must also notify the
     * adapter.
     */
    public IrBrandAdapterAp(List<ScanResult> results) {
        this.results = results;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_net_device, parent, false));
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        holder.tvName.setText(results.get(position).SSID);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
