/* Stand-in for CommonTitleBar's StatusBarUtils (com.wuhenzhizao.titlebar), not served by Maven Central: status-bar icon mode and transparency through the framework's window flags, only the members this app calls. */
package com.wuhenzhizao.titlebar.statusbar;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    /** Dark icons, for a light status bar. */
    public static void setLightMode(Window window) {
        View decor = window.getDecorView();
        // Before Android 6.0 the platform ignores this flag. The library also tries
        // vendor-specific ways there.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Light icons, for a dark status bar. */
    public static void setDarkMode(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void transparentStatusBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
