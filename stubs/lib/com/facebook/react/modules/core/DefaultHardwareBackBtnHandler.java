// Stand-in for React Native (whose engine can't run here): what a back press does when JS leaves it.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
  void invokeDefaultOnBackPressed();
}
