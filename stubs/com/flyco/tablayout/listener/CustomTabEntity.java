/* Stand-in for FlycoTabLayout's CustomTabEntity (com.flyco.tablayout), not served by Maven Central: one tab's title and icons, as this app's HomeTab supplies them. */
package com.flyco.tablayout.listener;

import android.graphics.drawable.Drawable;

public interface CustomTabEntity {
    String getTabTitle();

    Drawable getTabSelectedIcon();

    Drawable getTabUnselectedIcon();
}
