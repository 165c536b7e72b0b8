// Stand-in for React Native's ReactContext: the current activity and the JS modules that the host
// sets.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  private final Map<Class<?>, JavaScriptModule> jsModules = new HashMap<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  /** Called by the host when an activity comes to the front. */
  public void onHostResume(Activity activity) {
    // Only stores the activity; React Native's onHostResume also notifies the registered lifecycle
    // listeners.
    currentActivity = activity;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /** The host's side of getJSModule: what JS registers, native code then calls. */
  public <T extends JavaScriptModule> void registerJSModule(Class<T> type, T module) {
    jsModules.put(type, module);
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
    return type.cast(jsModules.get(type));
  }
}
