/*
 * Envelope whose primitive int code defaults to 0, with data holding a hint and IrOldTimming list.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class IrTimmingWrapper {

    public int code;
    public String message;
    public IrTimmingData data;

    public static class IrTimmingData {

        public String hint;
        public List<IrOldTimming> list;


    }
}
