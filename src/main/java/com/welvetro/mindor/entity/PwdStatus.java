/*
 * Serializable holder of one int datacode, which reads as zero when never set.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class PwdStatus implements Serializable {
    public int datacode;
}
