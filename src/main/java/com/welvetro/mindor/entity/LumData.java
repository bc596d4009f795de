/*
 * Record of an equipment id and product id plus int settings SEWEN, LIANGDU, LAMPMODE and onOff,
 * which default to 0; toString quotes only the two string ids.
 */
package com.welvetro.mindor.entity;

public class LumData {

    public String equipmentId;
    public String productId;
    public int SEWEN;
    public int LIANGDU;
    public int LAMPMODE;
    public int onOff;

    @Override
    public String toString() {
        return "LumData{" +
                "equipmentId='" + equipmentId + '\'' +
                ", productId='" + productId + '\'' +
                ", SEWEN=" + SEWEN +
                ", LIANGDU=" + LIANGDU +
                ", LAMPMODE=" + LAMPMODE +
                ", onOff=" + onOff +
                '}';
    }
}
