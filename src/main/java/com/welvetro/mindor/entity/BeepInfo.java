/*
 * Holds one chargeState string, set by the constructor.
 */
package com.welvetro.mindor.entity;

public class BeepInfo {
    public String chargeState;

    public BeepInfo(String chargeState) {
        this.chargeState = chargeState;
    }
}
