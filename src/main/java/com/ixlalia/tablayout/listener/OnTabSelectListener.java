/*
 * Callbacks that receive a tab's position on select, reselect or long click.
 */
package com.ixlalia.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);

    void onTabLongClick(int position);
}
