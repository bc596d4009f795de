/*
 * Plain data holder pairing two public string identifiers, both null until set.
 */
package com.welvetro.mindor.business.apnet;

public class NetConfigSuccess {
    public String productId;
    public String equipmentId;
}
