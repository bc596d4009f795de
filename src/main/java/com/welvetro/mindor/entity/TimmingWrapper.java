/*
 * Response envelope of an int code, a message and a list of Time1Entity items.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class TimmingWrapper {

    public int code;
    public List<Time1Entity> data;
    public String message;
}
