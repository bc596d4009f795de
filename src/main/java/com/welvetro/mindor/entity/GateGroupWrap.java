/*
 * Pairs a gateway id string with one GateRoom entity.
 */
package com.welvetro.mindor.entity;

public class GateGroupWrap {
    public String gateway;
    public GateRoom entity;
}
