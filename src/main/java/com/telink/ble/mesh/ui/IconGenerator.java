/*
 * Maps a device's uuidHigh value and on/off state to a drawable or mipmap resource id, or to a
 * boolean in getIconSwitch2. The state falls into three cases: -1, 0, and any other value. Every
 * method except generateDeviceIconRes first checks uuidHigh == 0x01, and that check overrides the
 * state. The methods are static and keep no state, so calls can come in any order.
 */
package com.telink.ble.mesh.ui;

import android.util.Log;

import com.welvetro.mindor.R;

public class IconGenerator {
    public static int getIcon(int uuidHigh, int onoff){
        Log.e("TAG", "状态变化_dnldUrl is null："+uuidHigh+"\t"+onoff);
        // A uuidHigh of 0x01 returns the low-power icon whatever onoff is, so (1, 1) gives
        // ic_low_power.
        if (uuidHigh == 0x01){
            return R.drawable.ic_low_power;
        }else {
            if (onoff == -1){
                return R.drawable.ic_bulb_offline;
            }else if (onoff == 0){
                return R.drawable.ic_bulb_off;
            }else {
                return R.drawable.ic_bulb_on;
            }
        }
    }

    /**
     * Same state mapping as getIcon but with no uuidHigh check, so an onoff of 1 gives ic_bulb_on.
     */
    public static int generateDeviceIconRes(int onoff){
        if (onoff == -1){
            return R.drawable.ic_bulb_offline;
        }else if (onoff == 0){
            return R.drawable.ic_bulb_off;
        }else {
            return R.drawable.ic_bulb_on;
        }
    }
    /**
     * Only a state other than -1 or 0, with uuidHigh not 0x01, yields the "on" image.
     */
    public static int getIconAll(int uuidHigh, int onoff){
        if (uuidHigh ==0x01) {
            return R.drawable.gate_home_all_off;
        }else {
            if (onoff == -1) {
                return R.drawable.gate_home_all_off;
            } else if (onoff == 0) {
                return R.drawable.gate_home_all_off;
            } else {
                return R.drawable.gate_home_all_on;
            }
        }
    }
    /**
     * Only -1 gives the offline dot, and a state of 0 still counts as online.
     */
    public static int getIconStatus(int uuidHigh, int onoff) {
        if (uuidHigh == 0x01) {
            return R.drawable.gate_dot_online;
        } else {
            if (onoff == -1) {
                return R.drawable.gate_dot_offline;
            } else {
                return R.drawable.gate_dot_online;
            }
        }
    }

    public static int getIconSwitch(int uuidHigh, int onOff) {
        if (uuidHigh == 0x01) {
            return R.drawable.ic_low_power;
        } else {
            if (onOff == -1) {
                return R.mipmap.ic_switch_home_off;
            } else if (onOff == 0) {
                return R.mipmap.ic_switch_home_off;
            } else {
                return R.mipmap.ic_switch_home_on;
            }
        }
    }

    /**
     * True only when uuidHigh is not 0x01 and onOff is neither -1 nor 0, the same case in which
     * getIconSwitch returns the "on" mipmap.
     */
    public static boolean getIconSwitch2(int uuidHigh, int onOff) {
        if (uuidHigh == 0x01) {
            return false;
        } else {
            if (onOff == -1) {
                return false;
            } else {
                return onOff != 0;
            }
        }
    }
}
