/* Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central: a plain stand-in renderer that keeps the data it is given and draws nothing; only the members this app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private int barShadowColor;
    private List<GradientColor> gradientColors;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setDrawIcons(boolean enabled) { }

    public int getBarShadowColor() { return barShadowColor; }

    public void setBarShadowColor(int color) { barShadowColor = color; }

    public void setBarBorderColor(int color) { }

    public List<GradientColor> getGradientColors() { return gradientColors; }

    public void setGradientColors(List<GradientColor> colors) { gradientColors = colors; }
}
