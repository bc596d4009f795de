/*
 * A flat device-state record for Gson, where @SerializedName maps JSON keys onto fields that have
 * different names.
 */
package com.welvetro.mindor.entity;

import com.google.gson.annotations.SerializedName;

public class XPSResData {
    @SerializedName("sweeping_state")
    public Integer fanDirection;
    public Integer timing;
    public String equipmentId;
    @SerializedName("wind_speed")
    public Integer fanSpeed;
    @SerializedName("temperature")
    public Integer temp;
    public String productId;
    /**
     * "switch" is a Java keyword, so the JSON key cannot be a field name and must be mapped onto
     * isOn.
     */
    @SerializedName("switch")
    public Integer isOn;
    @SerializedName("pattern")
    public Integer mode;
}
