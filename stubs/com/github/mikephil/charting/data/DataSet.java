/* Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central: a plain stand-in renderer that keeps the data it is given and draws nothing; only the members this app calls. */
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet<E extends Entry> {
    private List<E> values;
    private String label;

    protected DataSet(List<E> values, String label) {
        // A null list is kept; MPAndroidChart substitutes an empty list.
        this.values = values;
        this.label = label;
    }

    public List<E> getValues() { return values; }

    public void setValues(List<E> values) { this.values = values; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }
}
