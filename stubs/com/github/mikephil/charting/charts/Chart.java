/* Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central: a plain stand-in renderer that keeps the data it is given and draws nothing; only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Holds the data, axes, legend, description, marker, listeners and a few settings it is given, and
 * draws nothing. Unlike MPAndroidChart, which renders and recomputes on these calls, setData and
 * notifyDataSetChanged here only store and invalidate. The touch, scale, pinch, double-tap, grid,
 * border and marker-drawing switches are ignored.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private T data;
    private MarkerView marker;
    private OnChartValueSelectedListener onChartValueSelectedListener;
    private OnChartGestureListener onChartGestureListener;
    private boolean dragEnabled;
    private boolean highlightPerDragEnabled;
    private int maxVisibleValueCount;
    private float dragDecelerationFrictionCoef;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() { return data; }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() { invalidate(); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public Description getDescription() { return description; }

    public void setDescription(Description description) { this.description = description; }

    public MarkerView getMarker() { return marker; }

    public void setMarker(MarkerView marker) { this.marker = marker; }

    public void setDrawMarkers(boolean enabled) { }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() { return onChartValueSelectedListener; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { onChartValueSelectedListener = listener; }

    public OnChartGestureListener getOnChartGestureListener() { return onChartGestureListener; }

    public void setOnChartGestureListener(OnChartGestureListener listener) { onChartGestureListener = listener; }

    public void setTouchEnabled(boolean enabled) { }

    public boolean isDragEnabled() { return dragEnabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    public boolean isHighlightPerDragEnabled() { return highlightPerDragEnabled; }

    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDragEnabled = enabled; }

    public void setDrawGridBackground(boolean enabled) { }

    public void setGridBackgroundColor(int color) { }

    public void setDrawBorders(boolean enabled) { }

    public int getMaxVisibleValueCount() { return maxVisibleValueCount; }

    public void setMaxVisibleValueCount(int count) { maxVisibleValueCount = count; }

    public float getDragDecelerationFrictionCoef() { return dragDecelerationFrictionCoef; }

    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }

    /**
     * Does nothing here, while the library scales the viewport around the given point.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) { }

    public void animateX(int durationMillis) { invalidate(); }

    public void animateXY(int durationMillisX, int durationMillisY) { invalidate(); }
}
