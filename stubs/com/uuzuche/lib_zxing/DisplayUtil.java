/* Stand-in for zxing-library (com.uuzuche.lib_zxing), not served by Maven Central: dp to pixels, only the member this app calls. */
package com.uuzuche.lib_zxing;

import android.content.Context;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
