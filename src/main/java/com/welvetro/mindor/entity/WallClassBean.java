/*
 * Groups WallRes.Wall devices under either a clicked id or a title, depending on which constructor
 * builds it. The field the chosen constructor does not set keeps its default.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class WallClassBean {
  public int nowClickId;
  public String title;//title
  public List<WallRes.Wall> devices;

  /**
   * Leaves title null, so code that reads title must handle a missing value.
   */
  public WallClassBean(int nowClickId, List<WallRes.Wall> devices) {
    this.nowClickId = nowClickId;
    this.devices = devices;
  }
    /**
     * Leaves nowClickId at 0, which cannot be told apart from a real id of 0.
     */
    public WallClassBean(String title, List<WallRes.Wall> devices) {
        this.title = title;
        this.devices = devices;
    }
}
