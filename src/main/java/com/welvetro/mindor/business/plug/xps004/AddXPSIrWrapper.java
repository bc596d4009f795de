/*
 * Public mutable holder of an Integer id and six String fields, with no logic.
 */
package com.welvetro.mindor.business.plug.xps004;

public class AddXPSIrWrapper {

    public Integer id;
    public String matchName;
    public String matchCode;
    public String userId;
    public String equipmentId;
    public String productId;
    public String airName;

}
