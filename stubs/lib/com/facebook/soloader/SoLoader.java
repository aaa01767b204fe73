// Stand-in for React Native's native library loader (the engine's .so files can't run here).
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  /** The stand-in has no native libraries, so there is nothing to load. */
  public static void init(Context context, boolean nativeExopackage) {}
}
