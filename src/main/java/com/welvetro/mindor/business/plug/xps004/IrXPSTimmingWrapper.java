/*
 * Pairs an int code and a message with a list of timing entries typed by XPS004AcDataWrapper.
 */
package com.welvetro.mindor.business.plug.xps004;

import com.welvetro.mindor.entity.XPS004AcDataWrapper;

import java.util.List;

public class IrXPSTimmingWrapper {

    public int code;
    public String message;
    public List<XPS004AcDataWrapper.DataDTO.TimingListDTO> data;



}
