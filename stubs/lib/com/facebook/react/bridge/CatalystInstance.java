// Stand-in for React Native (whose engine can't run here): the bridge of one React instance. It
// holds the native modules by the names JS knows them by, and the JS modules native code calls
// (whose calls are kept, as there is no JS to run them).
package com.facebook.react.bridge;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CatalystInstance {
  private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
  private final Map<Class<?>, Object> mJSModules = new HashMap<>();
  private volatile boolean mDestroyed;

  public CatalystInstance(Collection<NativeModule> nativeModules) {
    for (NativeModule module : nativeModules) {
      if (mNativeModules.put(module.getName(), module) != null) {
        throw new IllegalStateException("Native module " + module.getName() + " is registered twice");
      }
    }
  }

  public NativeModule getNativeModule(String moduleName) {
    return mNativeModules.get(moduleName);
  }

  public Collection<NativeModule> getNativeModules() {
    return Collections.unmodifiableCollection(mNativeModules.values());
  }

  public synchronized <T> T getJSModule(Class<T> jsInterface) {
    Object module = mJSModules.get(jsInterface);
    if (module == null) {
      try {
        module = jsInterface.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("No JS module " + jsInterface.getName(), e);
      }
      mJSModules.put(jsInterface, module);
    }
    return jsInterface.cast(module);
  }

  public boolean isDestroyed() {
    return mDestroyed;
  }

  public void destroy() {
    mDestroyed = true;
  }
}
