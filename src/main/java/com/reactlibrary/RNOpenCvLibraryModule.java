/*
 * Turns a JSON list of image file paths into per-channel pixel data for the JS app. getRGBArrays
 * parses the list, and for each path getRGBArraysFromImage decodes the file, scales it with
 * resizeBitmap and splits its pixels into red, green and blue. Each result is serialized with
 * Gson, and a "measureUpdate" event follows each image. The callback gets all results once, or
 * null and a message at the first failure.
 */
package com.reactlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class RNOpenCvLibraryModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  private static final String TAG = RNOpenCvLibraryModule.class.getSimpleName();



  public RNOpenCvLibraryModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "MeasureLeafFrac";
  }


  /**
   * Emits through the device event emitter, so JS listeners subscribed to eventName receive
   * params.
   */
  private void sendEvent(ReactContext reactContext,
                        String eventName,
                        WritableMap params) {
    reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
  }

  /**
   * rowsMeasured is the zero-based index of the image just finished, sent as "currentImage"; after
   * the third image JS sees 2.
   */
  private void sendUpdate(int rowsMeasured){
    WritableMap event = Arguments.createMap();
    event.putInt("currentImage", rowsMeasured);
    sendEvent(reactContext, "measureUpdate", event);
  }


  /**
   * Malformed JSON text throws JSONException, which getRGBArrays passes to its callback.
   */
  private List<String> parseImageUrls(String data) throws JSONException {
    JSONArray urlsJson = new JSONArray(data);
    List<String> result = new ArrayList<>();

    for(int i = 0; i < urlsJson.length(); i++) {
      String url = urlsJson.getString(i);
      result.add(url);
    }
    return result;
  }

  public Bitmap resizeBitmap(Bitmap bitmap) {
    int newHeight, newWidth;
    int maxSize = 640;
    // Fits the longer side to 640 and keeps the aspect ratio. rateSize is always 1, so the test
    // only asks whether the image is taller than wide: 1280x960 gives 640x480, and 960x1280 gives
    // 480x640. Smaller images are scaled up to the same bound.
    float rateImage = (float) bitmap.getWidth() / bitmap.getHeight();
    float rateSize = (float) maxSize / maxSize;
    if (rateSize > rateImage){
      newHeight = maxSize;
      newWidth = (int) (newHeight * rateImage);
    }
    else{
      newWidth = maxSize;
      newHeight = (int) (newWidth / rateImage);
    }
    return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
  }

  private void storeBitmap(Bitmap bitmap){
    String root = Environment.getExternalStorageDirectory().toString();
    File myDir = new File(root + "/imageIT/");
    String fname = "image-" + new Random().nextInt(10000) + ".png";
    File file = new File (myDir, fname);
    file.mkdirs();
    if (file.exists())
      file.delete();
    try {
      FileOutputStream out = new FileOutputStream(file);
      try{
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      } finally {
        out.close();
      }
    } catch(IOException e){
      e.printStackTrace();
    }
  }

  /**
   * Returns four arrays: red, green and blue values (0 to 255) per pixel in row-major order, then
   * {width, height} of the scaled image. Alpha is dropped.
   */
  private List<int[]> getRGBArraysFromImage(String url) throws IOException {
    // decodeFile returns null for a path it cannot decode.
    Bitmap input = BitmapFactory.decodeFile(url);
    if (input == null) {
      throw new IOException("Cannot decode image " + url);
    }
    input = resizeBitmap(input);
    int pixelsNum = input.getWidth() * input.getHeight();

    int[] redChannel = new int[pixelsNum];
    int[] greenChannel = new int[pixelsNum];
    int[] blueChannel = new int[pixelsNum];

    final int[] pixels =  new int[input.getWidth() * input.getHeight()];
    // The stride equals the width, so the rows are packed one after another with no gap.
    input.getPixels(pixels, 0, input.getWidth(), 0, 0, input.getWidth(), input.getHeight());

    for ( int i = 0, len = pixels.length; i < len; ++i ) {
      // Android packs ARGB: bits 16-23 hold red, 8-15 green and 0-7 blue.
      redChannel[i] = (pixels[i] >> 16) & 0xFF;
      greenChannel[i] = (pixels[i] >> 8) & 0xFF;
      blueChannel[i] = (pixels[i]) & 0xFF;
    }
    List<int[]> imageArrays = new ArrayList<>();
    imageArrays.add(redChannel);
    imageArrays.add(greenChannel);
    imageArrays.add(blueChannel);
    imageArrays.add(new int[]{
            input.getWidth(),
            input.getHeight()
    });
    return imageArrays;
  }



  @ReactMethod
  public void getRGBArrays(String data, Callback callback) {

    try {
      WritableNativeArray array = new WritableNativeArray();
      Gson gson = new Gson();
      List<String> imageUrls = parseImageUrls(data);

      for (int i = 0; i < imageUrls.size(); i++) {
        String imageUrl = imageUrls.get(i);
        List<int[]> rgbArrays = getRGBArraysFromImage(imageUrl);
        // Each entry is a JSON string like [[r...],[g...],[b...],[w,h]], which JS must parse
        // again.
        array.pushString(gson.toJson(rgbArrays));
        sendUpdate(i);
      }

      // Reached only when every image succeeded; a failure midway discards the results gathered so
      // far.
      callback.invoke(array);

    } catch (JSONException | IOException ex) {
      // Bad JSON or an image that cannot be decoded: the callback gets no result and the message.
      ex.printStackTrace();
      callback.invoke(null, ex.getMessage());
    }

  }

}
