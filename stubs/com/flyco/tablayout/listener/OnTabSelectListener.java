/* Stand-in for FlycoTabLayout's OnTabSelectListener (com.flyco.tablayout), not served by Maven Central: a tap on another tab, or on the selected one. */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
