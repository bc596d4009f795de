/*
 * Response holder pairing a numeric code and message with a list of VoiceTypeEntity records.
 */
package com.welvetro.mindor.business.gatewaynew;

import com.welvetro.mindor.entity.VoiceTypeEntity;

import java.util.List;

public class GateWayVoiceGroups{

    public Integer code;
    public String message;
    public List<VoiceTypeEntity> data;
}
