/*
 * Groups a list of ClkVoiceDevice entries with the equipment and product ids they belong to.
 */
package com.welvetro.mindor.business.plug.clk.bean;

import java.util.List;

public class ClkVoiceTypeLocalList {
    public List<VoiceDeviceWrapper.ClkVoiceDevice> myLists;
    public String equipmentId;
    public String productId;
}
