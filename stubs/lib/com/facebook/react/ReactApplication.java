// Stand-in for React Native (whose engine can't run here): the application that owns the host.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
