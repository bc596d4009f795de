/*
 * Chart marker popup that shows the highlighted entry's y value in a text view, placed centred
 * above the touched point. updateData replaces the stored type and date-value list. The shown text
 * is built from the entry alone.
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class XYMarkerView extends MarkerView {

    private final Map<Integer, String> map = new HashMap<>();
    private final TextView tvContent;
    List<DateValue> list;

    private int type;

    public XYMarkerView(Context context, int type, List<DateValue> list) {
        super(context, R.layout.custom_marker_view);
        tvContent = findViewById(R.id.tvContent);
        this.list = list;
        this.type = type;

    }

    public void updateData(int type, List<DateValue> list) {
        this.list = list;
        this.type = type;
    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        e.getX();
        // at most 3 decimal places
        DecimalFormat decimalFormat = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));


        String formatted = decimalFormat.format(e.getY());
        // The formatted text keeps at most three decimals with no trailing zeros. For example,
        // 12.34567 becomes "12.346", and 5.0 becomes "5".
        BigDecimal bigDecimal = new BigDecimal(formatted);
        tvContent.setText(bigDecimal.toString());
        // The base call comes after the text is set, so the base class works with the new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // centre on the point. A 200 by 80 marker gives (-100, -80).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
