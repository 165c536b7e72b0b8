// Stand-in for React Native's WritableMap, with the getter through which the host reads it back.
package com.facebook.react.bridge;

public interface WritableMap {
  void putInt(String key, int value);

  int getInt(String key);
}
