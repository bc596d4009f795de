/*
 * Adapts a name and two drawables to the tab layout library's CustomTabEntity interface:
 * getTabTitle returns name, the selected icon is imgOn and the unselected icon is imgOff. The
 * getters read the public fields on each call, so reassigning a field changes what later calls
 * return.
 */
package com.welvetro.mindor.entity;

import android.graphics.drawable.Drawable;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.io.Serializable;

public class HomeTab implements CustomTabEntity, Serializable {


    public HomeTab(Drawable imgOn, Drawable imgOff, String name) {
        this.imgOn = imgOn;
        this.imgOff = imgOff;
        this.name = name;
    }

    public Drawable imgOn;
    public Drawable imgOff;
    public String name;
    @Override
    public String getTabTitle() {
        return name;
    }

    @Override
    public Drawable getTabSelectedIcon() {
        return imgOn;
    }

    @Override
    public Drawable getTabUnselectedIcon() {
        return imgOff;
    }

}
