/*
 * Envelope of a code, a message and a plain list of strings as data.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class IrTemplateWrapper {

    public Integer code;
    public String message;
    public List<String> data;



}
