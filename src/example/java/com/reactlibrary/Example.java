/*
 * Drives the package's two modules end to end on a Robolectric activity, standing in for the React
 * Native host. It registers an event emitter that prints each event and adds one back-facing
 * camera to the shadow camera manager. It then looks the modules up by their JS names and starts
 * the camera, idling the main looper so the Camera2 callbacks fire. Next it reads pixel arrays
 * from the images named in a system property and posts a result to a server. Every setting comes
 * from a system property, with the default shown in each call.
 */
package com.reactlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The start: plays React Native's part (Robolectric is the Android host) and calls the modules as
 * JS does, printing every event and what every callback receives. Not part of the test run:
 * mvn -q test -Dtest=Example -Dimages='["/path/leaf.jpg"]' -Durl=http://127.0.0.1:8080/results
 *     -Duser=user -Dpassword=secret -Dbody='{"fci": 0.87}' [-Dwidth=640 -Dheight=480 -Dphoto=true]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  @Test
  public void run() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ReactApplicationContext context = new ReactApplicationContext(activity);
    // The activity is made current before loadCamera because, as RNCameraServiceModuleTest shows,
    // loadCamera reports ERROR_NO_ACTIVITY when there is none.
    context.onHostResume(activity);
    // Events the modules emit land in this lambda; without a registration, getJSModule returns
    // null for the emitter type.
    context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
        (eventName, data) -> System.out.println("event " + eventName + " " + data));

    // The device's part: a back camera.
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    ((ShadowCameraCharacteristics) Shadow.extract(characteristics))
        .set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
    // With "0" as the only back-facing camera, findBackCamera picks it.
    shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE))
        .addCamera("0", characteristics);
    // As on a device, a file that cannot be decoded gives no bitmap.
    ShadowBitmapFactory.setAllowInvalidImageData(false);

    // Keyed by getName, so the lookups below use the JS names; a second module with the same name
    // would replace the first.
    Map<String, NativeModule> modules = new HashMap<>();
    for (NativeModule module : new RNLibraryPackage().createNativeModules(context)) {
      modules.put(module.getName(), module);
    }
    RNCameraServiceModule camera = (RNCameraServiceModule) modules.get("CameraService");
    RNOpenCvLibraryModule measure = (RNOpenCvLibraryModule) modules.get("MeasureLeafFrac");

    // Integer.getInteger falls back to the default when the property is unset or not a number;
    // parseBoolean gives false for any text other than "true", ignoring case.
    camera.loadCamera(Integer.getInteger("width", 640), Integer.getInteger("height", 480),
        Boolean.parseBoolean(System.getProperty("photo", "true")),
        print("loadCamera callback"), print("loadCamera error"));
    // CameraService's handler is on this thread's looper, so openCamera's and the session's
    // callbacks only run while the looper is idled here; without it neither loadCamera callback
    // would print.
    shadowOf(Looper.getMainLooper()).idle();

    // The default "[]" is an empty JSON array, so no images are read unless the property is set.
    measure.getRGBArrays(System.getProperty("images", "[]"), print("getRGBArrays callback"));

    camera.uploadResult(System.getProperty("url", "http://127.0.0.1:8080/results"),
        System.getProperty("body", "{}"), System.getProperty("user", "user"),
        System.getProperty("password", "secret"), print("uploadResult callback"));
  }

  /** A JS callback that prints its arguments, each cut at 300 characters. */
  private static Callback print(String name) {
    // The returned callback prints every argument, so the one callback can serve both success and
    // error.
    return args -> {
      String[] shown = new String[args.length];
      for (int i = 0; i < args.length; i++) {
        // String.valueOf turns a null argument into "null" instead of throwing.
        String text = String.valueOf(args[i]);
        // For example, a 1000-character argument prints its first 300 characters followed by "...
        // (1000 characters)".
        shown[i] = text.length() <= 300 ? text
            : text.substring(0, 300) + "... (" + text.length() + " characters)";
      }
      System.out.println(name + " " + Arrays.toString(shown));
    };
  }
}
