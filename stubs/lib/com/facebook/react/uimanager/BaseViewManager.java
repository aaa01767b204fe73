// Stand-in for React Native (whose engine can't run here): base of view managers laid out by Yoga.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode>
    extends ViewManager<T, C> {}
