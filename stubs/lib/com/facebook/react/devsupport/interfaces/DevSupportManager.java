// Stand-in for React Native (whose engine can't run here): developer tools of an instance.
package com.facebook.react.devsupport.interfaces;

public interface DevSupportManager {
  /** Loads the JS again: the React context is built anew. */
  void handleReloadJS();
}
