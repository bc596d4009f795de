/*
 * Envelope of a code, a message and a list of IrDevice entries.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class IrOldWrapper {

    public Integer code;
    public String message;
    public List<IrDevice> data;


}
