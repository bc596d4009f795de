package com.welvetro.mindor.entity;

/**
 * Curtain command; action is a string such as open.
 */
public class CurtainAction {

    /**
     * action : open
     * productId : test
     * equipmentId : test1
     */

    public String action;
    public String productId;
    public String equipmentId;

}
