package com.welvetro.mindor.share.guide;

/**
 * Outline of the cut-out around a highlighted view.
 */
public enum HighLightShape {
    /**
     * The only value; the hole is drawn as a rounded rectangle.
     */
    RECTANGULAR
}
