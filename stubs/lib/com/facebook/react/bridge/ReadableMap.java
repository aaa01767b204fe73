// Stand-in for React Native (whose engine can't run here): a JS object as native code reads it.
// Values are null, Boolean, Double (every JS number), String, ReadableMap or ReadableArray.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableMap {
  protected final Map<String, Object> mValues = new LinkedHashMap<>();

  protected ReadableMap() {}

  public boolean hasKey(String name) {
    return mValues.containsKey(name);
  }

  public boolean getBoolean(String name) {
    return (Boolean) mValues.get(name);
  }

  public double getDouble(String name) {
    return (Double) mValues.get(name);
  }

  public int getInt(String name) {
    return ((Double) mValues.get(name)).intValue();
  }

  public String getString(String name) {
    return (String) mValues.get(name);
  }

  public ReadableArray getArray(String name) {
    return (ReadableArray) mValues.get(name);
  }

  public ReadableMap getMap(String name) {
    return (ReadableMap) mValues.get(name);
  }

  /** A plain copy: nested maps become HashMaps, nested arrays ArrayLists. */
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new HashMap<>();
    for (Map.Entry<String, Object> entry : mValues.entrySet()) {
      map.put(entry.getKey(), ReadableArray.toPlain(entry.getValue()));
    }
    return map;
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
