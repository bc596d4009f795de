package com.welvetro.mindor.entity;

import java.util.List;

/**
 * A scene: its conditions and tasks.
 */
public class ModeWrapper {
    public Integer id;
    public String userId;
    public String name;
    public String icon;
    public Integer state;
    public List<ModeCond> conditions;
    public List<ModeTask> tasks;
}
