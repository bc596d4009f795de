/*
 * Serializable record of five strings: equipment name and id, product id, an execute value and a
 * type.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class ModeTask implements Serializable {
    public String equipmentName;
    public String equipmentId;
    public String productId;
    public String execute;
    public String type;
}
