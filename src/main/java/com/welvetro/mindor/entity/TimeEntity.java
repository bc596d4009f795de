/*
 * Named button entry; the constructor sets name and btn and leaves timming null until assigned.
 */
package com.welvetro.mindor.entity;

public class TimeEntity {
  public String name;
  public int btn;//1，2，3按键
  public Timming timming;

  public TimeEntity(String name,int btn) {
    this.name = name;
    this.btn = btn;
  }
}
