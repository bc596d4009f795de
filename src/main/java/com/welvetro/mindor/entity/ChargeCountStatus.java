/*
 * An equipment id together with a float power value and an integer charge_counter.
 */
package com.welvetro.mindor.entity;

public class ChargeCountStatus {

    public String equipmentId;

    public float power;

    public int charge_counter;
}
