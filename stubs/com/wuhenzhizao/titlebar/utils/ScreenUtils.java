/* Stand-in for CommonTitleBar's ScreenUtils (com.wuhenzhizao.titlebar), not served by Maven Central: dp to px on the display metrics, the one member this app calls. */
package com.wuhenzhizao.titlebar.utils;

import android.content.Context;

public class ScreenUtils {
    public static int dp2PxInt(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
