/*
 * Wraps a public list of Timming entries, which stays null until assigned.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class TimmerWraper {
  public List<Timming> data;
}
