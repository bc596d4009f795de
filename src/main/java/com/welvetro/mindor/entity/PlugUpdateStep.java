/*
 * Serializable update-step holder; the constructor sets only updateStep, while equipmentId and
 * productId stay null.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class PlugUpdateStep implements Serializable {
    public String updateStep,equipmentId,productId;
    public PlugUpdateStep(String updateStep) {
        this.updateStep = updateStep;
    }
}
