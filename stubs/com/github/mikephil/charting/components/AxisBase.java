/* Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central: a plain stand-in renderer that keeps the data and settings it is given and draws nothing; only the members this app calls. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMaximum;
    public float mAxisMinimum;
    private int gridColor = 0xFF808080;
    private float gridLineWidth = 1f;
    private float granularity = 1f;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLimitLinesBehindData;
    private ValueFormatter valueFormatter = new ValueFormatter();

    public int getGridColor() { return gridColor; }

    public void setGridColor(int color) { gridColor = color; }

    public float getGridLineWidth() { return gridLineWidth; }

    public void setGridLineWidth(float width) { gridLineWidth = width; }

    public float getGranularity() { return granularity; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public int getLabelCount() { return labelCount; }

    public void setLabelCount(int count) { labelCount = count; }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public float getAxisMaximum() { return mAxisMaximum; }

    public void setAxisMaximum(float max) { mAxisMaximum = max; }

    public float getAxisMinimum() { return mAxisMinimum; }

    public void setAxisMinimum(float min) { mAxisMinimum = min; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public void setDrawLimitLinesBehindData(boolean enabled) { drawLimitLinesBehindData = enabled; }

    /** This stand-in keeps no limit lines. */
    public void removeAllLimitLines() {
    }
}
