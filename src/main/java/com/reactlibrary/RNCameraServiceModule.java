package com.reactlibrary;

import android.app.Activity;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import yara.digitalfarming.onfield.onfieldapp.CameraService;
import yara.digitalfarming.onfield.onfieldapp.ClipTestUploadService;

/**
 * CameraService Module class that binds the cameraService functionality to the JS App.
 * It will expose the methods defined below that will be accessible from the JS app.
 */
public class RNCameraServiceModule extends ReactContextBaseJavaModule {

  // Constants
  public static final String ERROR_GENERAL = "ERROR_GENERAL";
  /**
   * Reported when the device runs below API level 21, where loadCamera does not start the service.
   */
  public static final String ERROR_CAMERA2 = "ERROR_CAMERA2";
  public static final String ERROR_NO_ACTIVITY = "ERROR_NO_ACTIVITY";
  // CameraService objects
  private final ReactApplicationContext reactContext;
  private static final String TAG = RNCameraServiceModule.class.getSimpleName();
  /**
   * Replaced by a fresh instance on every loadCamera call, dropping this module's reference to the
   * previous one.
   */
  private CameraService cameraService = null;


  /**
   * Default constructor
   * @param reactContext
   */
  public RNCameraServiceModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  // < CAMERA SERVICE >

  /**
   * Starts the camera service on the current activity
   *
   * @param texture_w     Texture width passed to the camera service
   * @param texture_h     Texture height passed to the camera service
   * @param photo_enabled Whether taking photos is enabled
   * @param callback      Success callback to the JS App
   * @param error         Error callback to the JS App, invoked with an error code
   */
  @ReactMethod
  public void loadCamera(final Integer texture_w,
                         final Integer texture_h,
                         final Boolean photo_enabled, final Callback callback,
                         final Callback error) {
    try {
      Log.d(TAG, "loadCamera()");

      // Guarded at API 21, the level named in the warning below. Older devices get ERROR_CAMERA2
      // instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        cameraService = new CameraService();
        Activity activity = getCurrentActivity();

        if (activity != null) {
          // Both callbacks are passed on, so the service itself reports success or failure to JS.
          cameraService.resumeCamera(activity, texture_w, texture_h, photo_enabled, callback, error);
        } else {
          Log.e(TAG, "Cannot get current activity");
          error.invoke(ERROR_NO_ACTIVITY);
        }

      } else {
        Log.w(TAG, "Raw Camera feature works only for Android API level >= 21");
        error.invoke(ERROR_CAMERA2);
      }
    } catch (Exception ex) {
      // Any exception during setup, including one thrown inside resumeCamera, is reported as
      // ERROR_GENERAL.
      error.invoke(ERROR_GENERAL);
    }
  }

  @ReactMethod
  public void uploadResult(final String url, final String body, final String username, final String password, final Callback callback) {
    // A null username or password becomes the text "null" through string concatenation.
    String usernameAndPassword = username + ":" + password;
    // NO_WRAP keeps the Base64 text on one line, as a header value requires. Example: "a:b"
    // encodes to "YTpi".
    String authHeaderValue = "Basic " + Base64.encodeToString(usernameAndPassword.getBytes(), Base64.NO_WRAP);
    ClipTestUploadService.send(url, body, authHeaderValue, callback);

  }

  /**
   * This getter is used to determine the name of the Java module in the React Native context
   * @return The name of this Module in the Native context
   */
  @Override public String getName() {
    // JS reaches this module as NativeModules.CameraService, so changing this string breaks those
    // callers.
    return "CameraService";
  }
}
