/*
 * Groups VoiceTypeEntity items under one gateway and unicast pair.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class VoiceTypeLocalList {
    public List<VoiceTypeEntity> myLists;
    public String gateway;
    public String unicast;
}
