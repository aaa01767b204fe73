// Stand-in for React Native (whose engine can't run here): a JS array native code builds.
package com.facebook.react.bridge;

public class WritableArray extends ReadableArray {
  public void pushNull() {
    mValues.add(null);
  }

  public void pushBoolean(boolean value) {
    mValues.add(value);
  }

  public void pushDouble(double value) {
    mValues.add(value);
  }

  public void pushInt(int value) {
    mValues.add((double) value);
  }

  public void pushString(String value) {
    mValues.add(value);
  }

  public void pushArray(ReadableArray value) {
    mValues.add(value);
  }

  public void pushMap(ReadableMap value) {
    mValues.add(value);
  }
}
