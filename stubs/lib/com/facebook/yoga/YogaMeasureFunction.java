// Stand-in for React Native's Yoga layout (whose engine can't run here): measures a leaf node;
// returns the size made by YogaMeasureOutput.make.
package com.facebook.yoga;

public interface YogaMeasureFunction {
  long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
