// Stand-in for React Native (whose engine can't run here): a shadow node laid out by Yoga. It
// keeps its measure function and whether it waits for a new layout.
package com.facebook.react.uimanager;

import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaNode;

public class LayoutShadowNode implements ReactShadowNode<LayoutShadowNode> {
  private YogaMeasureFunction mMeasureFunction;
  private boolean mDirty = true;
  private float mLayoutWidth;
  private float mLayoutHeight;

  public void setMeasureFunction(YogaMeasureFunction measureFunction) {
    mMeasureFunction = measureFunction;
  }

  /** Its size must be measured again. */
  public void dirty() {
    mDirty = true;
  }

  /** The new layout has been taken. */
  public void markUpdated() {
    mDirty = false;
  }

  public boolean hasNewLayout() {
    return mDirty;
  }

  /** Yoga's layout pass in the given space: a node with a measure function takes the size it measures. */
  public void calculateLayout(float width, float height) {
    if (mMeasureFunction != null) {
      long size = mMeasureFunction.measure(new YogaNode(), width, YogaMeasureMode.AT_MOST, height, YogaMeasureMode.UNDEFINED);
      mLayoutWidth = Float.intBitsToFloat((int) (size >>> 32));
      mLayoutHeight = Float.intBitsToFloat((int) size);
    }
    mDirty = false;
  }

  public float getLayoutWidth() {
    return mLayoutWidth;
  }

  public float getLayoutHeight() {
    return mLayoutHeight;
  }
}
