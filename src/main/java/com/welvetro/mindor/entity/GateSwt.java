/*
 * Holds up to four switch on/off flags, and each constructor fills the flags it takes in order.
 */
package com.welvetro.mindor.entity;

public class GateSwt {
    /**
     * The three-flag form leaves swt4On at its default of false.
     */
    public GateSwt(boolean swt1On, boolean swt2On, boolean swt3On) {
        this.swt1On = swt1On;
        this.swt2On = swt2On;
        this.swt3On = swt3On;
    }

    public GateSwt(boolean swt1On, boolean swt2On, boolean swt3On, boolean swt4On) {
        this.swt1On = swt1On;
        this.swt2On = swt2On;
        this.swt3On = swt3On;
        this.swt4On = swt4On;
    }

    public boolean swt1On;
    public boolean swt2On;
    public boolean swt3On;
    public boolean swt4On;
}
