/* Stand-in for DKPlayer (com.dueeeke.videocontroller), not served by Maven Central: a plain stand-in for the player's control bar; it shows nothing. */
package com.dueeeke.videocontroller;

import android.content.Context;
import android.widget.FrameLayout;

public class StandardVideoController extends FrameLayout {
    public StandardVideoController(Context context) {
        super(context);
    }

    /**
     * Adds no controls, unlike the library, which builds the standard control bar.
     */
    public void addDefaultControlComponent(String title, boolean isLive) {
    }
}
