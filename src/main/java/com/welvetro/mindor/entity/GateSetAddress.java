/*
 * Holds one address string, set by the constructor.
 */
package com.welvetro.mindor.entity;

public class GateSetAddress {
    public String address;

    public GateSetAddress(String address) {
        this.address = address;
    }
}
