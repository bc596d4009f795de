/*
 * Node record of gateway, unicast, pid, name, powerItems and nodes strings, with a name getter
 * that falls back when no name is set.
 */
package com.welvetro.mindor.entity;

import android.text.TextUtils;

public class NotePaper {
    public String gateway;
    public String unicast;
    public String pid;
    public String name;
    public String powerItems;

    /**
     * Prints gateway, unicast, name and powerItems only; pid and nodes are left out.
     */
    @Override
    public String toString() {
        return "NotePaper{" +
                "gateway='" + gateway + '\'' +
                ", unicast='" + unicast + '\'' +
                ", name='" + name + '\'' +
                ", powerItems='" + powerItems + '\'' +
                '}';
    }

    public String nodes;

    /**
     * Returns name if non-empty; otherwise a fixed placeholder when pid is null or empty, else the
     * name GateWayDevice.getNameByPid gives for pid.
     */
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (TextUtils.isEmpty(pid)) {
            return "未知设备";
        }
        return GateWayDevice.getNameByPid(pid);
    }
}
