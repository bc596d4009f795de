/*
 * Serializable flag object; the constructor sets its boolean, which stays publicly writable
 * afterwards.
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;

public class StopService implements Serializable {
    public boolean isStop;

    public StopService(boolean isStop) {
        this.isStop = isStop;
    }
}
