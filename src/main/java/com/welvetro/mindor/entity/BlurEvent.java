/*
 * Carries one isBlur flag, set by the constructor.
 */
package com.welvetro.mindor.entity;

public class BlurEvent {
    public boolean isBlur;

    public BlurEvent(boolean isBlur) {
        this.isBlur = isBlur;
    }
}
