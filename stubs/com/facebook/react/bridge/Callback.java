// Stand-in for React Native's Callback: a JS function that native code may invoke once.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
