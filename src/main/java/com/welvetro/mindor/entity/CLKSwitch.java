package com.welvetro.mindor.entity;

/**
 * SWITCH matches the uppercase JSON key.
 */
public class CLKSwitch {

    /**
     * productId : test
     * equipmentId : test1
     * SWITCH : 1
     */

    public String productId;
    public String equipmentId;
    public int SWITCH;


}
