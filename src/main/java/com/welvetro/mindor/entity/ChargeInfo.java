/*
 * String-only record of a charge state plus product and equipment ids.
 */
package com.welvetro.mindor.entity;

public class ChargeInfo {
    public String chargeState;
    public String productId;
    public String equipmentId;
}
