/* Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central: a plain stand-in renderer that keeps the data it is given and draws nothing; only the members this app calls. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMaximum;
    public float mAxisMinimum;
    private int gridColor;
    private float gridLineWidth;
    private float granularity;
    private int labelCount;
    private ValueFormatter valueFormatter;

    public int getGridColor() { return gridColor; }

    public void setGridColor(int color) { gridColor = color; }

    public float getGridLineWidth() { return gridLineWidth; }

    public void setGridLineWidth(float width) { gridLineWidth = width; }

    public float getGranularity() { return granularity; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public int getLabelCount() { return labelCount; }

    /**
     * Neither overload clamps to 2..25 as MPAndroidChart does, and force is ignored.
     */
    public void setLabelCount(int count) { labelCount = count; }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public float getAxisMaximum() { return mAxisMaximum; }

    public void setAxisMaximum(float max) { mAxisMaximum = max; }

    public float getAxisMinimum() { return mAxisMinimum; }

    public void setAxisMinimum(float min) { mAxisMinimum = min; }

    public void setDrawGridLines(boolean enabled) { }

    public void setDrawAxisLine(boolean enabled) { }

    public void setDrawLimitLinesBehindData(boolean enabled) { }

    /** This stand-in keeps no limit lines. */
    public void removeAllLimitLines() {
    }
}
