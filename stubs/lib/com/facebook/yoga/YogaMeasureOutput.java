// Stand-in for React Native's Yoga layout (whose engine can't run here): a measured size packed
// in a long, the width's float bits high and the height's low.
package com.facebook.yoga;

public class YogaMeasureOutput {
  public static long make(int width, int height) {
    return ((long) Float.floatToRawIntBits(width)) << 32 | (Float.floatToRawIntBits(height) & 0xFFFFFFFFL);
  }
}
