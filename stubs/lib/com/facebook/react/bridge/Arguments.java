// Stand-in for React Native (whose engine can't run here): makes the maps and arrays that cross
// the bridge, from plain Java values or into a Bundle.
package com.facebook.react.bridge;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Builds bridge maps and arrays by filling their value lists directly. makeNativeMap and
 * makeNativeArray recurse through toBridgeValue, which turns each Number into a Double and a
 * Character into a String, and throws IllegalArgumentException for any other unmatched type.
 * toBundle and toList convert back the other way, into Booleans, Doubles, Strings, nested Bundles
 * and ArrayLists.
 */
public class Arguments {

  public static WritableMap createMap() {
    return new WritableMap();
  }

  public static WritableArray createArray() {
    return new WritableArray();
  }

  /** Maps, collections and arrays nest; numbers become doubles; other values are refused. */
  public static WritableMap makeNativeMap(Map<String, ?> map) {
    WritableMap result = createMap();
    if (map != null) {
      for (Map.Entry<String, ?> entry : map.entrySet()) {
        result.mValues.put(entry.getKey(), toBridgeValue(entry.getValue()));
      }
    }
    return result;
  }

  public static WritableArray makeNativeArray(Iterable<?> values) {
    WritableArray result = createArray();
    if (values != null) {
      for (Object value : values) {
        result.mValues.add(toBridgeValue(value));
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private static Object toBridgeValue(Object value) {
    if (value == null || value instanceof Boolean || value instanceof String
        || value instanceof ReadableMap || value instanceof ReadableArray) {
      return value;
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof Character) {
      return value.toString();
    }
    if (value instanceof Map) {
      return makeNativeMap((Map<String, ?>) value);
    }
    if (value instanceof Iterable) {
      return makeNativeArray((Iterable<?>) value);
    }
    if (value instanceof Object[]) {
      return makeNativeArray(Arrays.asList((Object[]) value));
    }
    throw new IllegalArgumentException("Can't pass a " + value.getClass().getName() + " to JS");
  }

  /** Nested maps become Bundles, nested arrays ArrayLists. */
  public static Bundle toBundle(ReadableMap map) {
    if (map == null) {
      return null;
    }
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> entry : map.mValues.entrySet()) {
      Object value = entry.getValue();
      String key = entry.getKey();
      if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof Double) {
        bundle.putDouble(key, (Double) value);
      } else if (value instanceof ReadableMap) {
        bundle.putBundle(key, toBundle((ReadableMap) value));
      } else if (value instanceof ReadableArray) {
        bundle.putSerializable(key, toList((ReadableArray) value));
      } else {
        bundle.putString(key, (String) value);
      }
    }
    return bundle;
  }

  private static ArrayList<Object> toList(ReadableArray array) {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : array.mValues) {
      if (value instanceof ReadableMap) {
        list.add(toBundle((ReadableMap) value));
      } else if (value instanceof ReadableArray) {
        list.add(toList((ReadableArray) value));
      } else {
        list.add(value);
      }
    }
    return list;
  }
}
