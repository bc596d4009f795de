/*
 * Holder with one public String member, which stays null until assigned.
 */
package com.welvetro.mindor.entity;

public class PowerId {
    public String ID;
}
