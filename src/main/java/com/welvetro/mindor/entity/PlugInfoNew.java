/*
 * Record of an equipment and product id plus four int states: SWITCH, BEEP, CHARGE and LED.
 */
package com.welvetro.mindor.entity;

public class PlugInfoNew {

    public String equipmentId;
    public String productId;
    public int SWITCH;
    public int BEEP;
    public int CHARGE;
    public int LED;
}
