/*
 * Response envelope of VoiceTypeEntity items with a code and a message.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class VoiceTypeLocalWrapper {
    public List<VoiceTypeEntity> data;
    public Integer code;
    public String message;
}
