/*
 * Shows a list of key beans as buttons, one per entry, each labelled with the bean's key name. The
 * adapter keeps the list it was given without copying it, so it draws whatever the caller's list
 * holds at bind time.
 */
package com.example.rcui.irnew;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.example.rcui.ClodAirBean;
import com.welvetro.mindor.R;
import com.braderio.base.components.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class IrCardKeyAdapter extends BaseAdapter<IrCardKeyAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty initial list with the caller's list, so the empty list
     * is never used.
     */
    private List<ClodAirBean.DataBean.ModesBean.ListBean> keys = new ArrayList<>();

    public IrCardKeyAdapter(List<ClodAirBean.DataBean.ModesBean.ListBean> keys) {
        this.keys = keys;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ir_card_key, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        ClodAirBean.DataBean.ModesBean.ListBean bean = keys.get(position);
        // Only the label is set here; no click handling is attached to the button.
        holder.btnKey.setText(bean.getKeyName());
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        Button btnKey;
        public ViewHolder(View itemView) {
            super(itemView);
            btnKey = itemView.findViewById(R.id.btnKey);
        }
    }
}
