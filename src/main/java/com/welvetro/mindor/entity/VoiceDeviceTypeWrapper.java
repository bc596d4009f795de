/*
 * Response listing voice types, each with an id, a name and an isCheck flag that defaults to
 * false, plus a code and a message.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class VoiceDeviceTypeWrapper {

    public List<VoiceType> data;
    public Integer code;
    public String message;

    public static class VoiceType {
        public Integer id;
        public String typeName;
        public boolean isCheck;
    }
}
