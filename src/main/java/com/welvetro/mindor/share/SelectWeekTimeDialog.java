/*
 * Shows a list of days in a dialog and reports which ones are checked. The caller hands over the
 * day list with setSourceData before the view is created, because the adapter is built from it
 * then. Taps flip isCheck on those same objects, so the caller's list changes even if the dialog
 * is cancelled.
 */
package com.welvetro.mindor.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.R;
import com.welvetro.mindor.business.adapter.ModeWeekAdapter;
import com.welvetro.mindor.entity.ModeIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Repeat-day picker over the caller's day list: taps toggle isCheck, Done returns the label
 * ("每天", "周一 周五" or "不重复"), the day numbers joined by commas ("0" for none) and the list.
 */
public class SelectWeekTimeDialog extends DialogFragment {
    /**
     * Starts empty, so a dialog shown without setSourceData lists nothing instead of failing.
     */
    private List<ModeIcon> sourceData = new ArrayList<>();
    private OnWeekSelectListener listen;

    public static SelectWeekTimeDialog newInstance() {
        return new SelectWeekTimeDialog();
    }

    public List<ModeIcon> getSourceData() {
        return sourceData;
    }

    public void setSourceData(List<ModeIcon> sourceData) {
        this.sourceData = sourceData;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public SelectWeekTimeDialog setListen(OnWeekSelectListener listen) {
        this.listen = listen;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.view_mode_day, container, false);
        RecyclerView rv = view.findViewById(R.id.rv_date_view_mode_day);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        ModeWeekAdapter adapter = new ModeWeekAdapter(sourceData);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((v, position) -> {
            // Flips the tapped day in place; the adapter refresh then redraws it from the same
            // list.
            sourceData.get(position).isCheck = !sourceData.get(position).isCheck;
            adapter.notifyDataSetChanged();
        });
        // Cancel only closes the dialog and leaves any toggled isCheck values as they are.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.tv_done).setOnClickListener(v -> {
            done();
            dismissAllowingStateLoss();
        });
        return view;
    }

    private void done() {
        List<String> weeks = new ArrayList<>();
        List<String> days = new ArrayList<>();
        for (ModeIcon icon : sourceData) {
            if (icon.isCheck) {
                weeks.add(icon.week);
                days.add(String.valueOf(icon.day));
            }
        }
        // No checked days gives the no-repeat string, exactly seven gives the every-day text, and
        // anything else gives the week names joined by spaces. For example, checking the days
        // numbered 1 and 5 yields their two names and "1,5".
        String label = days.isEmpty() ? getString(R.string.no_repeat)
                : days.size() == 7 ? "每天" : TextUtils.join(" ", weeks);
        if (listen != null) {
            // Sends "0" when no day is checked, so the caller never gets an empty day string; the
            // list passed back is the same one that was edited.
            listen.onSelect(label, days.isEmpty() ? "0" : TextUtils.join(",", days), sourceData);
        }
    }

    public interface OnWeekSelectListener {
        void onSelect(String dateString, String dateInt, List<ModeIcon> dates);
    }
}
