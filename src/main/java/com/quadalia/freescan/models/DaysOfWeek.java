package com.quadalia.freescan.models;

public class DaysOfWeek {

  /**
   * Zero means no day is selected, which equals NO_DAY_SET.
   */
  private int dayBitSet = 0;
  public static final int NO_DAY_SET = 0;

  public DaysOfWeek(int days) {
    dayBitSet = days;
  }

  // Each day of the week is one bit of the mask, indexed from Monday (bit 0) to Sunday (bit 6)
  public void setDayBit(int index, boolean turnOn) {
    if (turnOn) {
      dayBitSet |= 1 << index;
    } else {
      dayBitSet &= ~(1 << index);
    }
  }

  /**
   * The index uses the Monday-based order above, from 0 to 6.
   */
  public boolean getDayBit(int index) {
    return (dayBitSet & (1 << index)) > 0;
  }

  public int getDayBitSet() {
    return dayBitSet;
  }
}
