// Stand-in for React Native (whose engine can't run here): makes the native views of one JS
// component type, known to JS by getName().
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;
import java.lang.reflect.Method;

@SuppressWarnings("rawtypes")
public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public abstract C createShadowNodeInstance();

  public abstract Class<? extends C> getShadowNodeClass();

  public abstract void updateExtraData(T root, Object extraData);

  /** The engine's part for a new JS element: its native view, with the element's props set. */
  public T createView(ThemedReactContext reactContext, ReadableMap props) {
    T view = createViewInstance(reactContext);
    updateProperties(view, props);
    return view;
  }

  /** Hands each prop the element has to the manager's @ReactProp setter of that name. */
  public void updateProperties(T view, ReadableMap props) {
    for (Method method : getClass().getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop == null || !props.hasKey(prop.name())) {
        continue;
      }
      Class<?> type = method.getParameterTypes()[1];
      Object value = type == ReadableArray.class ? props.getArray(prop.name())
          : type == ReadableMap.class ? props.getMap(prop.name()) : props.toHashMap().get(prop.name());
      try {
        method.invoke(this, view, value);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Prop " + prop.name() + " of " + getName(), e);
      }
    }
  }

  /** The view is gone from the JS tree. */
  public void onDropViewInstance(T view) {}
}
