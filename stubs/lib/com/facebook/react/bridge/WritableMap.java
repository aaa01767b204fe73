// Stand-in for React Native (whose engine can't run here): a JS object native code builds.
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {
  public void putNull(String key) {
    mValues.put(key, null);
  }

  public void putBoolean(String key, boolean value) {
    mValues.put(key, value);
  }

  public void putDouble(String key, double value) {
    mValues.put(key, value);
  }

  public void putInt(String key, int value) {
    mValues.put(key, (double) value);
  }

  public void putString(String key, String value) {
    mValues.put(key, value);
  }

  public void putArray(String key, ReadableArray value) {
    mValues.put(key, value);
  }

  public void putMap(String key, ReadableMap value) {
    mValues.put(key, value);
  }
}
