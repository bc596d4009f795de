/*
 * Holds a match string with equipment and product ids as public fields.
 */
package com.welvetro.mindor.business.plug.xps004;

public class XPSIrEnd {

    public String matchString;
    public String equipmentId;
    public String productId;

}
