package com.welvetro.mindor.entity;

/**
 * A scene: its conditions and tasks.
 */
public class ModeWrapper {
    public Integer id;
    public String userId;
    public String name;
    public Integer icon;
    public Integer state;
    /**
     * Conditions and tasks stay raw strings; nothing in this class parses them.
     */
    public String conditions;
    public String tasks;
}
