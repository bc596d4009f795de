/*
 * Holds one equipmentId string.
 */
package com.welvetro.mindor.entity;

public class GateResetStatus {

    /**
     * equipmentId : 2ffb1403c6e043a6979a66a5ac68aec4
     */

    public String equipmentId;

}
