/*
 * Envelope with an int code, zero when unset, and a MinVersion payload.
 */
package com.welvetro.mindor.entity;

public class UpdateWrapper {
    public int code;
    public MinVersion data;
}
