/*
 * Tests the camera module through Robolectric's shadow camera manager and a local result server.
 * setUp builds a fresh activity and context and finds the module by its JS name. Each test adds
 * shadow cameras and makes the activity current, or leaves it out, then calls loadCamera and idles
 * the main looper so the Camera2 callbacks run before the recorders are checked. The upload test
 * runs the result server on a free port with a temporary store, and stops it before the last call,
 * so that call finds no listener.
 */
package com.reactlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import resultserver.ResultServer;
import yara.digitalfarming.onfield.onfieldapp.CameraService;

@RunWith(RobolectricTestRunner.class)
public class RNCameraServiceModuleTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private Activity activity;
  private ReactApplicationContext context;
  private RNCameraServiceModule module;
  /**
   * Shared by every call within a test, so the counts add up over several loadCamera calls.
   */
  private final TestHost.Recorder callback = new TestHost.Recorder();
  private final TestHost.Recorder error = new TestHost.Recorder();

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    context = new ReactApplicationContext(activity);
    // The context has no current activity until a test calls onHostResume.
    module = (RNCameraServiceModule) TestHost.module(context, "CameraService");
  }

  private void addCamera(String id, int facing) {
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    ((ShadowCameraCharacteristics) Shadow.extract(characteristics))
        .set(CameraCharacteristics.LENS_FACING, facing);
    shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE))
        .addCamera(id, characteristics);
  }

  private void loadCamera() {
    module.loadCamera(640, 480, true, callback, error);
    // The camera opens and the session is configured on main-looper callbacks, which run only when
    // the looper is idled.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void loadCameraStartsTheBackCamera() {
    // The front camera comes first in the id list, so finding the back camera requires skipping
    // it.
    addCamera("0", CameraCharacteristics.LENS_FACING_FRONT);
    addCamera("1", CameraCharacteristics.LENS_FACING_BACK);
    context.onHostResume(activity);
    loadCamera();
    assertEquals(1, callback.calls.size());
    assertEquals(0, error.calls.size());
  }

  @Test
  public void loadCameraReportsEachFailureOnce() {
    addCamera("0", CameraCharacteristics.LENS_FACING_FRONT);
    // No current activity yet, so the first error is ERROR_NO_ACTIVITY.
    loadCamera();
    context.onHostResume(activity);
    // The activity is current now, but only a front camera exists, so the second error is
    // ERROR_NO_CAMERA.
    loadCamera();
    addCamera("1", CameraCharacteristics.LENS_FACING_BACK);
    // No idle follows: a null photoEnabled fails during the call itself, and the module reports
    // ERROR_GENERAL.
    module.loadCamera(640, 480, null, callback, error); // setup throws
    assertEquals(0, callback.calls.size());
    assertEquals(3, error.calls.size());
    assertArrayEquals(new Object[] {RNCameraServiceModule.ERROR_NO_ACTIVITY}, error.calls.get(0));
    assertArrayEquals(new Object[] {CameraService.ERROR_NO_CAMERA}, error.calls.get(1));
    assertArrayEquals(new Object[] {RNCameraServiceModule.ERROR_GENERAL}, error.calls.get(2));
  }

  @Test
  public void uploadResultPostsWithBasicAuth() throws Exception {
    File store = folder.newFile();
    // Port 0 lets the system choose a free port, which is read back in the next line.
    HttpServer server = ResultServer.start(0, "user", "secret", store);
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/results";
    TestHost.Recorder refused = new TestHost.Recorder();
    try {
      module.uploadResult(url, "{\"fci\": 0.87}", "user", "secret", callback);
      // The wrong password gets a 401 from the server; error serves here only as a recorder.
      module.uploadResult(url, "{}", "user", "wrong", error);
    } finally {
      server.stop(0);
    }
    // The server is stopped, so this call fails with an IOException whose message is recorded.
    module.uploadResult(url, "{}", "user", "secret", refused);

    // "1" is the server's count of stored lines after the one authorised post.
    assertArrayEquals(new Object[] {null, "1"}, callback.calls.get(0));
    // Only the authorised body reaches the store; the rejected post is never written.
    assertEquals(List.of("{\"fci\": 0.87}"), Files.readAllLines(store.toPath()));
    assertEquals(1, error.calls.size());
    assertArrayEquals(new Object[] {"HTTP 401: Unauthorized"}, error.calls.get(0));
    assertEquals(1, refused.calls.size());
    assertTrue(String.valueOf(refused.calls.get(0)[0]).contains("Connection refused"));
  }
}
