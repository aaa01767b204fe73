// Stand-in for React Native (whose engine can't run here): a JS array as native code reads it.
// Values are null, Boolean, Double (every JS number), String, ReadableMap or ReadableArray.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableArray {
  protected final List<Object> mValues = new ArrayList<>();

  protected ReadableArray() {}

  public int size() {
    return mValues.size();
  }

  public boolean getBoolean(int index) {
    return (Boolean) mValues.get(index);
  }

  public double getDouble(int index) {
    return (Double) mValues.get(index);
  }

  public int getInt(int index) {
    return ((Double) mValues.get(index)).intValue();
  }

  public String getString(int index) {
    return (String) mValues.get(index);
  }

  public ReadableArray getArray(int index) {
    return (ReadableArray) mValues.get(index);
  }

  public ReadableMap getMap(int index) {
    return (ReadableMap) mValues.get(index);
  }

  /** A plain copy: nested maps become HashMaps, nested arrays ArrayLists. */
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : mValues) {
      list.add(toPlain(value));
    }
    return list;
  }

  static Object toPlain(Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    }
    if (value instanceof ReadableArray) {
      return ((ReadableArray) value).toArrayList();
    }
    return value;
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
