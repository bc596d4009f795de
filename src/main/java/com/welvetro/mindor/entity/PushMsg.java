/*
 * Serializable message record, with every field public and a String. It can be built empty, with
 * fields then assigned one by one, or through the three-argument constructor.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class PushMsg implements Serializable {
    public String equipmentId;
    public String msg;
    public String name;
    public String url;
    public String productId;
    public String userId;
    public String messageId;
    public String way;
    public String imageUrl;
    public String model;

    public PushMsg() {
    }

    /**
     * Sets only equipmentId, msg and name; url, productId, userId, messageId, way, imageUrl and
     * model remain null.
     */
    public PushMsg(String equipmentId, String msg, String name) {
        this.equipmentId = equipmentId;
        this.msg = msg;
        this.name = name;

    }

    /**
     * Prints only equipmentId, msg and name, so logged output does not show the other seven
     * fields.
     */
    @Override
    public String toString() {
        return "PushMsg{" +
                "equipmentId='" + equipmentId + '\'' +
                ", msg='" + msg + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
