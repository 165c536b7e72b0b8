// Stand-in for React Native's WritableNativeArray, backed by a Java list instead of JNI, with the
// getters through which the host reads it back.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray {
  /**
   * Holds strings only; React Native's array also takes numbers, booleans, maps and arrays.
   */
  private final List<String> values = new ArrayList<>();

  public void pushString(String value) {
    values.add(value);
  }

  public int size() {
    return values.size();
  }

  public String getString(int index) {
    return values.get(index);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
