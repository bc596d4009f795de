/*
 * Serializable icon choice for a mode, holding an icon key string, a checked flag and optional day
 * and week values, and mapping the key to a drawable resource id.
 */
package com.welvetro.mindor.entity;

import com.welvetro.mindor.R;

import java.io.Serializable;

public class ModeIcon implements Serializable {
    public String equipmentModelIcon;
    public boolean isCheck;
    public int day;
    public String week;
    public ModeIcon(String equipmentModelIcon, String week, boolean isCheck, int day) {
        this.equipmentModelIcon = equipmentModelIcon;
        this.isCheck = isCheck;
        this.day = day;
        this.week = week;
    }
    /**
     * Leaves day at 0 and week null, for callers that need only the icon key and checked state.
     */
    public ModeIcon(String equipmentModelIcon,  boolean isCheck) {
        this.equipmentModelIcon = equipmentModelIcon;
        this.isCheck = isCheck;
    }


    /**
     * Matches the key text exactly: "3" gives selector_mode_bath, "10" gives selector_mode_sing,
     * and any unlisted key such as "11" falls back to icon_sleep_n; a null key throws
     * NullPointerException from the string switch.
     */
    public int getIcon(){
        switch (equipmentModelIcon){
            case "1":
                return R.drawable.selector_mode_sleep;
            case "2":
                return R.drawable.selector_mode_getup;
            case "3":
                return R.drawable.selector_mode_bath;
            case "4":
                return R.drawable.selector_mode_out;
            case "5":
                return R.drawable.selector_mode_home;
            case "6":
                return R.drawable.selector_mode_food;
            case "7":
                return R.drawable.selector_mode_book;
            case "8":
                return R.drawable.selector_mode_airplane;
            case "9":
                return R.drawable.selector_mode_play;
            case "10":
                return R.drawable.selector_mode_sing;
            default:
                return  R.mipmap.icon_sleep_n;

        }
    }

}
