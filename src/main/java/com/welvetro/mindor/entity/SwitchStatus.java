/*
 * Holds up to four ButBean entries, one for each button, reached through getters and setters. Each
 * ButBean records a button name and two timing flags. Any button that was never set stays null, so
 * callers must null-check before reading its flags.
 */
package com.welvetro.mindor.entity;

public class SwitchStatus {
  /**
   * Each slot is independent, and a device with fewer buttons can simply leave the higher slots
   * null.
   */
  private ButBean but01;
  private ButBean but02;
  private ButBean but03;
  private ButBean but04;

    /**
     * Returns null when the fourth button was never assigned.
     */
    public ButBean getBut04() {
        return but04;
    }

    public void setBut04(ButBean but04) {
        this.but04 = but04;
    }

    public ButBean getBut01() {
    return but01;
  }

  public void setBut01(ButBean but01) {
    this.but01 = but01;
  }

  public ButBean getBut02() {
    return but02;
  }

  public void setBut02(ButBean but02) {
    this.but02 = but02;
  }

  public ButBean getBut03() {
    return but03;
  }

  public void setBut03(ButBean but03) {
    this.but03 = but03;
  }

    @Override
    public String toString() {
        return "SwitchStatus{" +
                "but01=" + but01 +
                ", but02=" + but02 +
                ", but03=" + but03 +
                '}';
    }

    /**
     * Static nested class, so a ButBean can be created without a SwitchStatus instance.
     */
    public static class ButBean {
    /**
     * timingIf : true
     * timingDelayIf : true
     */

    private boolean timingIf;
    /**
     * Primitive booleans, so both timing flags read false until a setter or a parser sets them.
     */
    private boolean timingDelayIf;
    /**
     * Null until setButName runs; toString then prints the text "null".
     */
    private String butName;

    public String getButName() {
      return butName;
    }

    public void setButName(String butName) {
      this.butName = butName;
    }

    /**
     * Uses the "is" prefix that bean conventions expect for boolean getters.
     */
    public boolean isTimingIf() {
      return timingIf;
    }

    public void setTimingIf(boolean timingIf) {
      this.timingIf = timingIf;
    }

    /**
     * Reports the delay-timing flag independently of timingIf; the two are never checked against
     * each other.
     */
    public boolean isTimingDelayIf() {
      return timingDelayIf;
    }

    public void setTimingDelayIf(boolean timingDelayIf) {
      this.timingDelayIf = timingDelayIf;
    }

        @Override
        public String toString() {
            return "But01Bean{" +
                    "timingIf=" + timingIf +
                    ", timingDelayIf=" + timingDelayIf +
                    ", butName=" + butName +
                    '}';
        }
  }
}
