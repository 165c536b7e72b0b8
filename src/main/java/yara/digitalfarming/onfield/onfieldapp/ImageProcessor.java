/*
 * Java entry to native image processing; the static block loads the "imageprocessor" library when
 * the class initializes, before processImage runs.
 */
package yara.digitalfarming.onfield.onfieldapp;

import java.nio.ByteBuffer;

public class ImageProcessor {
    static {
        System.loadLibrary("imageprocessor");
    }

    public native float[] processImage(ByteBuffer imgCaptured, ByteBuffer inverseErrorImg,
                                   int width, int height, int rowStrideCaptured, int rowStrideInverseError,
                                   int colorPatchBoundaryOffset);
}
