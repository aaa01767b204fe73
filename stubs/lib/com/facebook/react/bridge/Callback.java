// Stand-in for React Native (whose engine can't run here): a function handed across the bridge.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
