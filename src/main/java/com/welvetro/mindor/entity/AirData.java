/*
 * Bean holding a single irdata string behind a getter and a setter.
 */
package com.welvetro.mindor.entity;

public class AirData {
    private  String irdata;

    public String getIrdata() {
        return irdata;
    }

    public void setIrdata(String irdata) {
        this.irdata = irdata;
    }
}
