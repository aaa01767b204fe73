// Stand-in for React Native (whose engine can't run here): a shadow node laid out by Yoga. It
// keeps its measure function and whether it waits for a new layout.
package com.facebook.react.uimanager;

import com.facebook.yoga.YogaMeasureFunction;

public class LayoutShadowNode implements ReactShadowNode<LayoutShadowNode> {
  private YogaMeasureFunction mMeasureFunction;
  private boolean mDirty = true;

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
}
