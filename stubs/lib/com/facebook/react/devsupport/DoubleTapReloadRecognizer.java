// Stand-in for React Native (whose engine can't run here): tells a quick second R key press
// (outside text fields), the developer's "reload" gesture.
package com.facebook.react.devsupport;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DoubleTapReloadRecognizer {
  private static final long DOUBLE_TAP_MS = 200;
  private long mLastRPress = -1;

  public boolean didDoubleTapR(int keyCode, View view) {
    if (keyCode != KeyEvent.KEYCODE_R || view instanceof EditText) {
      return false;
    }
    long now = SystemClock.uptimeMillis();
    boolean doubleTap = mLastRPress >= 0 && now - mLastRPress <= DOUBLE_TAP_MS;
    mLastRPress = doubleTap ? -1 : now;
    return doubleTap;
  }
}
