// Stand-in for React Native's DeviceEventManagerModule: only the JS event emitter that modules call.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

  /** JS side of device events; the host registers one with ReactContext.registerJSModule. */
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
