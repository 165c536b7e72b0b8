/*
 * Hands React Native a new list holding a new camera module and a new measuring module, both bound
 * to the given context, so every call creates fresh instances.
 */
package com.reactlibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the native modules with React Native, which loads this package and calls it.
 */
public class RNLibraryPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new RNCameraServiceModule(reactContext));
    modules.add(new RNOpenCvLibraryModule(reactContext));
    return modules;
  }
}
