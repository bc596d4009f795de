/*
 * Device and product ids plus an int status that defaults to zero.
 */
package com.welvetro.mindor.entity;

public class Switch2Info {
    public String equipmentId;
    public String productId;
    public int status;
}
