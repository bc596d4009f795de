/*
 * Rename request for a plug and its button names and rooms, built through one of two constructors.
 */
package com.welvetro.mindor.entity;

public class UpdatePlugName {
    public String deviceName;
    public String butNames;
    public String butRooms;

    /**
     * Takes butNames first and deviceName second, which is the reverse of the three-argument form.
     * Because both are Strings, swapped arguments still compile. butRooms stays null.
     */
    public UpdatePlugName(String butNames, String deviceName) {
        this.butNames = butNames;
        this.deviceName = deviceName;
    }

    public UpdatePlugName(String deviceName, String butNames, String butRooms) {
        this.deviceName = deviceName;
        this.butNames = butNames;
        this.butRooms = butRooms;
    }
}
