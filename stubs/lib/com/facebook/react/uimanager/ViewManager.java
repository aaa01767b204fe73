// Stand-in for React Native (whose engine can't run here): makes the native views of one JS
// component type, known to JS by getName().
package com.facebook.react.uimanager;

import android.view.View;

@SuppressWarnings("rawtypes")
public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public abstract C createShadowNodeInstance();

  public abstract Class<? extends C> getShadowNodeClass();

  public abstract void updateExtraData(T root, Object extraData);

  /** The view is gone from the JS tree. */
  public void onDropViewInstance(T view) {}
}
