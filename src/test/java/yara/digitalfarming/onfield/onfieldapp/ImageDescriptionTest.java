/*
 * Checks that ImageDescription(1024, 640, 480, "ppm") gives a binary PPM header for 640 by 480
 * with maximum value 65535, and "1024x1024" as its size.
 */
package yara.digitalfarming.onfield.onfieldapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ImageDescriptionTest {

  @Test
  public void headerAndSizeDescribeThePpmImage() {
    ImageDescription description = new ImageDescription(1024, 640, 480, "ppm");
    assertArrayEquals("P6\n640 480\n65535\n".getBytes(StandardCharsets.US_ASCII),
        description.getHeader());
    assertEquals("1024x1024", description.getSize());
  }
}
