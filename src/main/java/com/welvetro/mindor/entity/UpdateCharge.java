/*
 * Three public Strings for the device id, charge state and product id.
 */
package com.welvetro.mindor.entity;

public class UpdateCharge {
    public String equipmentId,chargeState,productId;
}
