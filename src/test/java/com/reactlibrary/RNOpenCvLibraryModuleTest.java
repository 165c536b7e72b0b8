/*
 * Tests getRGBArrays on PNG files written to a temporary folder. setUp registers an emitter that
 * checks each event is measureUpdate and records its currentImage, so updates lists the index of
 * each image as it is processed. The first test decodes two two-coloured images and, through Gson,
 * checks that each result string holds four int arrays: the red, green and blue planes, then the
 * output size. That size is 640 by 320 for a landscape input and 320 by 640 for a portrait one.
 * The second test checks that bad JSON and an unreadable file each give a null first argument and
 * a text second argument.
 */
package com.reactlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class RNOpenCvLibraryModuleTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private final List<Integer> updates = new ArrayList<>();
  private final TestHost.Recorder callback = new TestHost.Recorder();
  private RNOpenCvLibraryModule module;

  @Before
  public void setUp() {
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
        (eventName, data) -> {
          assertEquals("measureUpdate", eventName);
          updates.add(((WritableMap) data).getInt("currentImage"));
        });
    module = (RNOpenCvLibraryModule) TestHost.module(context, "MeasureLeafFrac");
  }

  /** A PNG file whose left half has one colour and right half another. */
  private String image(int width, int height, int left, int right) throws IOException {
    // ARGB_8888 keeps each colour exactly as set, and PNG is lossless, so the decoded pixels match
    // the colours passed in.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // For width 8, columns 0 to 3 take left and columns 4 to 7 take right.
        bitmap.setPixel(x, y, x < width / 2 ? left : right);
      }
    }
    File file = folder.newFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  @Test
  public void getRGBArraysGivesTheResizedPixelsOfEachImage() throws IOException {
    String landscape = image(8, 4, 0xFF336699, 0xFF102030);
    String portrait = image(2, 4, 0xFF010203, 0xFFFFFFFF);
    module.getRGBArrays("[\"" + landscape + "\", \"" + portrait + "\"]", callback);

    assertEquals(List.of(0, 1), updates);
    assertEquals(1, callback.calls.size());
    WritableNativeArray result = (WritableNativeArray) callback.calls.get(0)[0];
    assertEquals(2, result.size());

    int[][] wide = new Gson().fromJson(result.getString(0), int[][].class);
    // The 8 by 4 input has the same 2:1 shape as the 640 by 320 output.
    assertArrayEquals(new int[] {640, 320}, wide[3]);
    assertEquals(640 * 320, wide[0].length);
    // Index 0 is the first pixel of the top row, in the left half, so it holds 0x33, 0x66, 0x99.
    assertArrayEquals(new int[] {0x33, 0x66, 0x99}, new int[] {wide[0][0], wide[1][0], wide[2][0]});
    // In a plane 640 wide, index 639 is the top row's last pixel, in the right half.
    int lastOfRow = 639;
    assertArrayEquals(new int[] {0x10, 0x20, 0x30},
        new int[] {wide[0][lastOfRow], wide[1][lastOfRow], wide[2][lastOfRow]});

    int[][] tall = new Gson().fromJson(result.getString(1), int[][].class);
    // The 2 by 4 portrait input becomes 320 by 640.
    assertArrayEquals(new int[] {320, 640}, tall[3]);
    assertArrayEquals(new int[] {1, 2, 3}, new int[] {tall[0][0], tall[1][0], tall[2][0]});
  }

  @Test
  public void getRGBArraysReportsBadJsonAndUnreadableImages() throws IOException {
    // The JSON fails to parse before any image is read, so this call emits no update.
    module.getRGBArrays("[\"unterminated", callback);
    // As on a device, a file that cannot be decoded gives no bitmap.
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    String missing = new File(folder.getRoot(), "missing.png").getPath();
    // The valid image is processed and emits update 0; the missing file then fails, so updates
    // ends as [0] and the error text names that path.
    module.getRGBArrays("[\"" + image(2, 2, 0xFF010203, 0xFF010203) + "\", \"" + missing + "\"]",
        callback);

    assertEquals(2, callback.calls.size());
    for (Object[] call : callback.calls) {
      assertNull(call[0]);
      assertTrue(call[1] instanceof String);
    }
    assertTrue(((String) callback.calls.get(1)[1]).contains(missing));
    assertEquals(List.of(0), updates);
  }
}
