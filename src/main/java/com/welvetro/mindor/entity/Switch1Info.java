/*
 * Device and product ids with an int status that reads zero until set.
 */
package com.welvetro.mindor.entity;

public class Switch1Info {
    public String equipmentId;
    public String productId;
    public int status;
}
