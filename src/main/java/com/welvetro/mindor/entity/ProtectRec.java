/*
 * Device and product ids with three int values, each of which is zero when unset.
 */
package com.welvetro.mindor.entity;

public class ProtectRec {
    public String equipmentId;
    public String productId;
    public int T_data;
    public int p_data;
    public int state;
}
