// Stand-in for React Native (whose engine can't run here): a module JS reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
