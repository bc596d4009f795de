/*
 * Shows the highlighted entry's date and value, centered above the point.
 */
package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.welvetro.mindor.R;
import com.welvetro.mindor.entity.DateValue;

import java.util.List;

/**
 * Temperature chart marker: the touched point's date (x is its index in the list) and value in ℃.
 */
public class TempMarker extends MarkerView {
    private final TextView tvContent;
    private final List<DateValue> list;

    public TempMarker(Context context, List<DateValue> list) {
        super(context, R.layout.custom_marker_view);
        tvContent = findViewById(R.id.tvContent);
        this.list = list;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x is truncated to a list index. Entry (2.0, 23.5) shows item 2's date, a line break and
        // "23.5℃"; an index outside the list shows the value alone.
        int index = (int) e.getX();
        String date = index >= 0 && index < list.size() ? list.get(index).getDate() + "\n" : "";
        tvContent.setText(date + e.getY() + "℃");
        // Called after the text is set, so the base class sizes the marker to the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
