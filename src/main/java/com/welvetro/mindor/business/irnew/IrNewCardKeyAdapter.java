/*
 * RecyclerView adapter that shows one row per key entry from a ClodAirBean key list, labelling
 * each row's btnKey with the entry's key name. Rows are inflated from item_ir_new_card_key, and
 * each ViewHolder looks up btnKey once.
 */
package com.welvetro.mindor.business.irnew;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.rcui.ClodAirBean;
import com.welvetro.mindor.R;
import com.braderio.base.components.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class IrNewCardKeyAdapter extends BaseAdapter<IrNewCardKeyAdapter.ViewHolder> {
    /**
     * Replaced by the constructor argument, which is kept by reference; it must be non-null since
     * getItemCount calls size().
     */
    private List<ClodAirBean.DataBean.ModesBean.ListBean> keys = new ArrayList<>();

    public IrNewCardKeyAdapter(List<ClodAirBean.DataBean.ModesBean.ListBean> keyData) {
        super();
        keys = keyData;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ir_new_card_key, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        ClodAirBean.DataBean.ModesBean.ListBean listBean = keys.get(position);

        // Only the key name is bound here; no click handling is attached.
        holder.btnKey.setText(listBean.getKeyName());

    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView btnKey;

        public ViewHolder(View itemView) {
            super(itemView);
            btnKey = itemView.findViewById(R.id.btnKey);
        }
    }
}
