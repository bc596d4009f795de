/*
 * Supplies a tab's title and its selected and unselected icon ints.
 */
package com.ixlalia.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
