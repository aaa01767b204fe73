// Stand-in for React Native's assertion helper (React Native's engine can't run here).
package com.facebook.infer.annotation;

public class Assertions {
  public static <T> T assertNotNull(T object) {
    if (object == null) {
      throw new AssertionError();
    }
    return object;
  }
}
