/*
 * Serializable wrapper around a Device list; the constructor stores the reference it is given.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;
import java.util.List;

public class AddModeStatus implements Serializable {

    public List<Device> statuses;

    public AddModeStatus(List<Device> statuses) {
        this.statuses = statuses;
    }

}
