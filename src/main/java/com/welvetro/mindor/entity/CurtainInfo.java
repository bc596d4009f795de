package com.welvetro.mindor.entity;

/**
 * Curtain position report for one device.
 */
public class CurtainInfo {

    /**
     * productId : test
     * equipmentId : test1
     * position : close
     */

    public String productId;
    public String equipmentId;
    public String position;

}
