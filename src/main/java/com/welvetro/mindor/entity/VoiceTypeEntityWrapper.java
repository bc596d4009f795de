/*
 * Gateway and unicast strings, plus one joined string holding device groups.
 */
package com.welvetro.mindor.entity;

public class VoiceTypeEntityWrapper {
    public String gateway;
    public String unicast;
    //从子json串解析来的，比如数组，开灯
    public String joinDeviceGroups;
}
