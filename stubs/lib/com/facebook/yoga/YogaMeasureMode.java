// Stand-in for React Native's Yoga layout (whose engine can't run here): how a given size binds.
package com.facebook.yoga;

public enum YogaMeasureMode {
  UNDEFINED,
  EXACTLY,
  AT_MOST
}
