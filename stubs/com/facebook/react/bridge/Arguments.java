// Stand-in for React Native's Arguments: plain Java maps instead of the JNI-backed native ones.
package com.facebook.react.bridge;

import java.util.HashMap;

public class Arguments {

  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  private static class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public void putInt(String key, int value) {
      put(key, value);
    }

    @Override
    public int getInt(String key) {
      return (Integer) get(key);
    }
  }
}
