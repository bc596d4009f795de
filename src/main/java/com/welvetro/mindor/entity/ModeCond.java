package com.welvetro.mindor.entity;

import java.io.Serializable;

/**
 * Mode schedule condition; type holds day, week or once per the note below.
 */
public class ModeCond implements Serializable {
    //类型(day 日 week 周 once 一次)
    public String type;
    //描述 执行周期
    public String desc;
    //执行时间
    public String startTime;
    public String week;
}
