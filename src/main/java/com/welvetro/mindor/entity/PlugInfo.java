/*
 * Reading for one equipment, with an event type, an isFromPush flag, a TypeID string and int
 * readings such as power, relay_state, TEMP, RH, PM2_5 and CO2.
 */
package com.welvetro.mindor.entity;

public class PlugInfo {

    public String equipmentId;
    public String productId;

    public String eventType;
    public boolean isFromPush;
    /**
     * Each int reading defaults to 0, so an unset reading cannot be told apart from a real zero.
     */
    public int power;
    public int relay_state;
    public int co_data;
    public int smoke;
    public int ZE08B_CH20;
    public int switch1;
    public int switch2;
    public int switch3;
    public int TEMP;
    public int RH;
    public int PM2_5;
    public int HCHO;
    public int TVOC;
    public int CO2;
    public String TypeID;
    public int charge_counter;

    /**
     * Prints every field except TypeID and charge_counter, quoting only the three strings it
     * includes.
     */
    @Override
    public String toString() {
        return "PlugInfo{" +
                "equipmentId='" + equipmentId + '\'' +
                ", productId='" + productId + '\'' +
                ", eventType='" + eventType + '\'' +
                ", isFromPush=" + isFromPush +
                ", power=" + power +
                ", relay_state=" + relay_state +
                ", co_data=" + co_data +
                ", smoke=" + smoke +
                ", ZE08B_CH20=" + ZE08B_CH20 +
                ", switch1=" + switch1 +
                ", switch2=" + switch2 +
                ", switch3=" + switch3 +
                ", TEMP=" + TEMP +
                ", RH=" + RH +
                ", PM2_5=" + PM2_5 +
                ", HCHO=" + HCHO +
                ", TVOC=" + TVOC +
                ", CO2=" + CO2 +
                '}';
    }
}
