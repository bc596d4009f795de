/*
 * Single-field holder whose one constructor sets the code string it carries.
 */
package com.welvetro.mindor.entity;

public class LearnIrData {
    public String code;

    public LearnIrData(String code) {
        this.code = code;
    }
}
