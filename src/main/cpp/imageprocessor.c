/*
 * libimageprocessor: colour statistics of one raw camera frame for ImageProcessor.processImage.
 *
 * imgCaptured holds `height` rows of `rowStrideCaptured` bytes, each with `width` unsigned 16-bit
 * little-endian samples in an RGGB Bayer mosaic. inverseErrorImg holds the correction factor of
 * each sample as a 32-bit little-endian float, in rows of `rowStrideInverseError` bytes. Columns
 * left of colorPatchBoundaryOffset are patch 0, the rest patch 1.
 *
 * Returns avgR0, avgG0, avgB0, maxR0, maxG0, maxB0, avgR1, avgG1, avgB1, maxR1, maxG1, maxB1: the
 * mean and maximum of the corrected samples (sample times factor); 0 where a patch has no sample
 * of a colour.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

static float read_float_le(const uint8_t *p) {
    uint32_t bits = (uint32_t) p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16
            | (uint32_t) p[3] << 24;
    float value;
    memcpy(&value, &bits, sizeof value);
    return value;
}

JNIEXPORT jfloatArray JNICALL
Java_yara_digitalfarming_onfield_onfieldapp_ImageProcessor_processImage(
        JNIEnv *env, jobject self, jobject imgCaptured, jobject inverseErrorImg,
        jint width, jint height, jint rowStrideCaptured, jint rowStrideInverseError,
        jint colorPatchBoundaryOffset) {
    const uint8_t *samples = (*env)->GetDirectBufferAddress(env, imgCaptured);
    const uint8_t *factors = (*env)->GetDirectBufferAddress(env, inverseErrorImg);
    double sum[2][3] = {{0}};
    float max[2][3] = {{0}};
    long count[2][3] = {{0}};

    for (jint y = 0; y < height; y++) {
        const uint8_t *sampleRow = samples + (size_t) y * rowStrideCaptured;
        const uint8_t *factorRow = factors + (size_t) y * rowStrideInverseError;
        for (jint x = 0; x < width; x++) {
            int colour = (y & 1) + (x & 1); /* 0 red, 1 green, 2 blue */
            int patch = x < colorPatchBoundaryOffset ? 0 : 1;
            unsigned sample = sampleRow[2 * x] | sampleRow[2 * x + 1] << 8;
            float value = sample * read_float_le(factorRow + 4 * x);
            if (count[patch][colour] == 0 || value > max[patch][colour]) {
                max[patch][colour] = value;
            }
            sum[patch][colour] += value;
            count[patch][colour]++;
        }
    }

    jfloat result[12];
    for (int patch = 0; patch < 2; patch++) {
        for (int colour = 0; colour < 3; colour++) {
            long n = count[patch][colour];
            result[6 * patch + colour] = n ? (jfloat) (sum[patch][colour] / n) : 0;
            result[6 * patch + 3 + colour] = max[patch][colour];
        }
    }
    jfloatArray array = (*env)->NewFloatArray(env, 12);
    if (array != NULL) {
        (*env)->SetFloatArrayRegion(env, array, 0, 12, result);
    }
    return array;
}
