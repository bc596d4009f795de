/*
 * Pairs a product id with an equipment id; toString prints both in quotes.
 */
package com.welvetro.mindor.entity;

public class DeviceOnline {
    public String productId;
    public String equipmentId;

    @Override
    public String toString() {
        return "DeviceOnline{" +
                "productId='" + productId + '\'' +
                ", equipmentId='" + equipmentId + '\'' +
                '}';
    }
}
