/* Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central: a plain stand-in renderer that keeps the data it is given and draws nothing; only the members this app calls. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    public int mLabelHeight;
    /**
     * Null here; MPAndroidChart defaults to TOP.
     */
    private XAxisPosition position;

    public XAxisPosition getPosition() { return position; }

    public void setPosition(XAxisPosition position) { this.position = position; }
}
