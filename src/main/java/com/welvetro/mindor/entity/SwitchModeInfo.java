/*
 * Device and product ids with an int mode status that is zero until assigned.
 */
package com.welvetro.mindor.entity;

public class SwitchModeInfo {
    public String equipmentId;
    public String productId;
    public int status;
}
