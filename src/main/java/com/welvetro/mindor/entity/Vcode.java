/*
 * Single-string holder set through its constructor; the field stays publicly writable.
 */
package com.welvetro.mindor.entity;

public class Vcode {
    public String vcode;
    public Vcode(String vcode) {
        this.vcode = vcode;
    }
}
