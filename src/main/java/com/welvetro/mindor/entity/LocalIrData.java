/*
 * Serializable record of five strings; toString prints each one in single quotes, so a null field
 * appears as the text null.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class LocalIrData implements Serializable {

    public String id;
    public String name;
    public String irCode;
    public String kfid;
    public String equipmentId;
    @Override
    public String toString() {
        return "LocalIrData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", irCode='" + irCode + '\'' +
                ", kfid='" + kfid + '\'' +
                ", equipmentId='" + equipmentId + '\'' +
                '}';
    }
}
