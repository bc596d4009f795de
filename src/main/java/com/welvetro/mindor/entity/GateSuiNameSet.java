/*
 * Key names for one gateway unicast; the powerItems array is held as a single string.
 */
package com.welvetro.mindor.entity;

public class GateSuiNameSet {
    public String gateway;
    public String unicast;
    /**
     * [{"keyName":"11","keyId":"01"},
     * {"keyName":"11","keyId":"02"}]
     */
    public String powerItems;

}
