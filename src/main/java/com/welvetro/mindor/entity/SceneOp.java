/*
 * Flat request of ids, unicast addresses, type and gateway strings, plus an int btn that defaults
 * to zero.
 */
package com.welvetro.mindor.entity;

public class SceneOp {
    public String equipmentId ;
    public String productId ;
    public String unicast ;
    public String parentUnicast ;
    public String pid ;
    public String userId ;
    public String type ;
    public int btn;
    public String gateway ;
}
