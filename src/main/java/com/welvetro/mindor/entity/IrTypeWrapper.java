/*
 * Envelope of a code, a message and a list of IrType entries: id, device name and openUp.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class IrTypeWrapper {

    public Integer code;
    public String message;
    public List<IrType> data;

    public static class IrType {

        public Integer id;
        public String deviceName;
        public Integer openUp;
    }

}
