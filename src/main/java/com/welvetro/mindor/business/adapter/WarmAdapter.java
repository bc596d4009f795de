/*
 * Shows alarm records in a RecyclerView, one row per record with its start time, an event-type
 * label and a cached snapshot image. Callers push a new list through updateAlarmInfos, which
 * replaces the adapter's own copy and redraws the rows. getItemCount and onBindHolder then read
 * that copy by position. Rows are inflated from item_camera_pic, and each holder looks up its
 * child views once.
 */
package com.welvetro.mindor.business.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.funsdk.support.config.AlarmInfo;
import com.welvetro.mindor.R;
import com.braderio.base.ImageLoader;
import com.braderio.base.components.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class WarmAdapter extends BaseAdapter<WarmAdapter.ViewHolder> {
    private static final String TAG = "WenTest";
    private Context mContext = null;
    private final LayoutInflater mInflater;
    /**
     * Adapter-owned copy, so later changes to the caller's list do not reach the rows.
     */
    private final List<AlarmInfo> mListAlarmInfo = new ArrayList<>();

    public WarmAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Clears before adding, so an empty devList empties the view and duplicate records give
     * duplicate rows. notifyDataSetChanged redraws every row without diffing.
     */
    public void updateAlarmInfos(List<AlarmInfo>  devList){
        mListAlarmInfo.clear();
        mListAlarmInfo.addAll(devList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        AlarmInfo alarmInfo = mListAlarmInfo.get(position);
        holder.tvTime.setText(alarmInfo.getStartTime());
        String event = alarmInfo.getEvent();
        // Kept for any event not matched below, including a null event, because each equals call
        // is made on the literal and returns false for null.
        String TypeStr = "报警";
        if("appEventMotionAlarm".equals(event)){
            TypeStr = "移动侦测";
        }else if("VideoBlind".equals(event)){
            TypeStr = "视频遮挡";
        }else if("appEventHumanDetectAlarm".equals(event)){
            TypeStr = "人形移动";
        }
        holder.tvType.setText(TypeStr);
        // Alarm snapshot cached as <external cache>/<alarm id>.jpg
        String picPath = holder.tvTime.getContext().getExternalCacheDir().getPath() + "/" + alarmInfo.getId() + ".jpg";
        Log.d(TAG,event + "onBindHolder: " +picPath);
        ImageLoader.load(holder.ivType, picPath);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_pic, parent, false));
    }

    @Override
    public int getItemCount() {
        return mListAlarmInfo.size();
    }

    /**
     * Caches the three child views so binding a recycled row does not search its layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTime;
        private final TextView tvType;
        private final ImageView ivType;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_type_time);
            tvType = itemView.findViewById(R.id.tv_type);
            ivType = itemView.findViewById(R.id.iv_video);
        }
    }

    public void release(){

    }

}
