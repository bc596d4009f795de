/*
 * Serializable holder for a list of Device statuses, set only through the constructor.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;
import java.util.List;

public class MyModeStatus implements Serializable {
    public List<Device> statuses;

    public MyModeStatus(List<Device> statuses) {
        this.statuses = statuses;
    }
}
