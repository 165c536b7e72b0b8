// Stand-in for React Native's NativeModule: JS reaches a module under its name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
