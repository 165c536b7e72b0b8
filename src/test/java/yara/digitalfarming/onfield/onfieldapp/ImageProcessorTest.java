/*
 * Runs the native processImage on a 4 by 2 frame of little-endian 16-bit samples and a matching
 * grid of float factors. Both sit in direct buffers with padded rows. The test then checks the
 * twelve floats it returns.
 */
package yara.digitalfarming.onfield.onfieldapp;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The only test that loads libimageprocessor, so it binds to one class loader. */
public class ImageProcessorTest {

  @Test
  public void processImageGivesCorrectedMeansAndMaximaPerPatch() {
    int width = 4;
    int height = 2;
    int sampleStride = 12; // 8 bytes of samples and 4 of padding a row
    int factorStride = 20; // 16 bytes of factors and 4 of padding a row
    int[][] samples = {{100, 200, 300, 400}, {500, 600, 700, 40000}}; // RGRG / GBGB
    float[][] factors = {{1f, 0.5f, 2f, 0.25f}, {2f, 1.5f, 0.5f, 1f}};

    ByteBuffer frame = ByteBuffer.allocateDirect(sampleStride * height).order(ByteOrder.LITTLE_ENDIAN);
    ByteBuffer inverseError =
        ByteBuffer.allocateDirect(factorStride * height).order(ByteOrder.LITTLE_ENDIAN);
    for (int y = 0; y < height; y++) {
      // The padding holds -1 and 1000 so that any read past a row's samples or factors would
      // change the result.
      frame.putInt(y * sampleStride + 8, -1);
      inverseError.putFloat(y * factorStride + 16, 1000f);
      for (int x = 0; x < width; x++) {
        // Sample (x, y) sits at byte y*12 + 2x. 40000 is beyond Short.MAX_VALUE, so it is stored
        // as its low 16 bits; the expected 40000 shows that samples are read as unsigned.
        frame.putShort(y * sampleStride + 2 * x, (short) samples[y][x]);
        inverseError.putFloat(y * factorStride + 4 * x, factors[y][x]);
      }
    }

    // Each sample is multiplied by its factor, and a patch's two greens are averaged for the mean.
    // For example, in patch 0 the greens are 200*0.5 = 100 and 500*2 = 1000, giving (100+1000)/2 =
    // 550.
    float[] result = new ImageProcessor().processImage(frame, inverseError, width, height,
        sampleStride, factorStride, 2);

    // Corrected: R 100 | G 100, G 1000 | B 900 in patch 0; R 600 | G 100, G 350 | B 40000 in patch 1.
    assertArrayEquals(new float[] {100, 550, 900, 100, 1000, 900, 600, 225, 40000, 600, 350, 40000},
        result, 0.001f);
  }
}
