/*
 * Gives the tests the lookup a host performs. module builds a fresh package's modules on the
 * context and returns the one whose getName matches, failing the test if none does. Recorder keeps
 * every invocation's argument array, in order.
 */
package com.reactlibrary;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/** The host's part in the tests: the package's modules by JS name, and recording callbacks. */
class TestHost {

  static NativeModule module(ReactApplicationContext context, String name) {
    for (NativeModule module : new RNLibraryPackage().createNativeModules(context)) {
      if (module.getName().equals(name)) {
        return module;
      }
    }
    throw new AssertionError("no module " + name);
  }

  static class Recorder implements Callback {
    final List<Object[]> calls = new ArrayList<>();

    @Override
    public void invoke(Object... args) {
      calls.add(args);
    }
  }
}
