/* Stand-in for TitleBar's OnTitleBarListener (com.hjq.bar), not served by Maven Central: taps on the bar's left and right items; both do nothing unless overridden. */
package com.hjq.bar;

public interface OnTitleBarListener {
    default void onLeftClick(TitleBar titleBar) {
    }

    default void onRightClick(TitleBar titleBar) {
    }
}
