/*
 * Keeps one tab's title and its selected and unselected icon resource ids as fixed values.
 * CommonTabLayout reads them through the CustomTabEntity getters when it builds and restyles its
 * tabs.
 */
package com.example.rcui;

import com.ixlalia.tablayout.listener.CustomTabEntity;

/**
 * One remote's tab: its title and the icons for the selected and unselected state.
 */
public class TabEntity implements CustomTabEntity {
    private final String title;
    /**
     * Drawable resource id drawn above the title while the tab is selected.
     */
    private final int selectedIcon;
    private final int unselectedIcon;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
