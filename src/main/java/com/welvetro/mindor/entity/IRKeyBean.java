/*
 * Holds a key's name, its KeyCode string and an isCheck boolean.
 */
package com.welvetro.mindor.entity;

public class IRKeyBean {
    public String name;
    public String KeyCode;
    public boolean isCheck;
}
