// Stand-in for React Native (whose engine can't run here): the shadow node of a text view.
package com.facebook.react.views.text;

import com.facebook.react.uimanager.LayoutShadowNode;

public class ReactTextShadowNode extends LayoutShadowNode {
  public ReactTextShadowNode() {}
}
