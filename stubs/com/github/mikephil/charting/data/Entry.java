/* Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by Maven Central: a plain stand-in renderer that keeps the data it is given and draws nothing; only the members this app calls. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }
}
