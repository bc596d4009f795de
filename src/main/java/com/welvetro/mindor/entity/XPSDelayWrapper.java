/*
 * Pairs a status code and message with one countdown record as payload.
 */
package com.welvetro.mindor.entity;

public class XPSDelayWrapper {

    public XPS004AcDataWrapper.DataDTO.CountdownEntityDTO data;
    public Integer code;
    public String message;

}
