/*
 * Opens the first back-facing camera and starts a repeating preview, reporting the outcome to JS
 * once. resumeCamera stores both callbacks, builds the preview surface and an optional RAW reader,
 * then opens the camera with its callbacks on the caller's looper. deviceCallback.onOpened creates
 * a session over those surfaces, and sessionCallback.onConfigured starts the preview request and
 * reports success. Every path ends in report, whose reported flag is never reset, so one instance
 * reaches JS at most once in its lifetime.
 */
package yara.digitalfarming.onfield.onfieldapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.facebook.react.bridge.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the back camera through the Camera2 API: a repeating preview into a texture and, when
 * photos are enabled, a RAW_SENSOR image reader in the same session. Success or failure reaches
 * JS once, through one of the two callbacks.
 */
public class CameraService {

    public static final String ERROR_NO_CAMERA = "ERROR_NO_CAMERA";
    public static final String ERROR_CAMERA_ACCESS = "ERROR_CAMERA_ACCESS";
    public static final String ERROR_CAMERA_DISCONNECTED = "ERROR_CAMERA_DISCONNECTED";
    public static final String ERROR_CAMERA_SESSION = "ERROR_CAMERA_SESSION";

    /**
     * Created in resumeCamera on the caller's looper and passed to both openCamera and
     * createCaptureSession, so every state callback runs on that thread.
     */
    private Handler handler;
    private Surface previewSurface;
    private ImageReader imageReader;
    /**
     * Set in onOpened and read in onConfigured, which can only run afterwards because the session
     * is created from onOpened.
     */
    private CameraDevice cameraDevice;
    private Callback callback;
    private Callback error;
    // React Native allows only one of the two callbacks to be invoked, and only once.
    private boolean reported = false;

    /**
     * Boxed parameters: a null size or photoEnabled throws NullPointerException on unboxing, which
     * leaves this method, since only CameraAccessException is caught.
     */
    public void resumeCamera(Activity activity, Integer textureWidth, Integer textureHeight,
                             Boolean photoEnabled, Callback callback, Callback error) {
        // Kept in fields because success or failure is usually reported later, from the state
        // callbacks.
        this.callback = callback;
        this.error = error;
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = findBackCamera(manager);
            if (cameraId == null) {
                report(error, ERROR_NO_CAMERA);
                return;
            }

            SurfaceTexture texture = new SurfaceTexture(0);
            texture.setDefaultBufferSize(textureWidth, textureHeight);
            previewSurface = new Surface(texture);
            if (photoEnabled) {
                // RAW_SENSOR frames at the texture's size; maxImages 2 lets the reader hold at
                // most two images at once.
                imageReader = ImageReader.newInstance(textureWidth, textureHeight,
                        ImageFormat.RAW_SENSOR, 2);
            }
            // The camera callbacks run on the looper of the calling thread.
            handler = new Handler(Looper.myLooper());
            // Returns at once; the outcome arrives in deviceCallback on handler.
            manager.openCamera(cameraId, deviceCallback, handler);
        } catch (CameraAccessException e) {
            report(error, ERROR_CAMERA_ACCESS);
        }
    }

    /**
     * Returns the first id in getCameraIdList order whose LENS_FACING is back, or null if there is
     * none. For example, "0" front and "1" back gives "1". The facing value is null-checked
     * because get may give no value for the key.
     */
    private static String findBackCamera(CameraManager manager) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id)
                    .get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        return null;
    }

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(previewSurface);
            // The reader's surface joins the session only when photos are enabled, since a session
            // must declare every output up front.
            if (imageReader != null) {
                surfaces.add(imageReader.getSurface());
            }
            try {
                // The session's outcome goes to sessionCallback on the same handler.
                camera.createCaptureSession(surfaces, sessionCallback, handler);
            } catch (CameraAccessException e) {
                report(error, ERROR_CAMERA_ACCESS);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The camera is closed even if success was already reported; the report after it is
            // then dropped by the reported flag.
            camera.close();
            report(error, ERROR_CAMERA_DISCONNECTED);
        }

        @Override
        public void onError(CameraDevice camera, int errorCode) {
            camera.close();
            report(error, ERROR_CAMERA_ACCESS);
        }
    };

    private final CameraCaptureSession.StateCallback sessionCallback =
            new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            try {
                CaptureRequest.Builder preview =
                        cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                // Only the preview surface is targeted, so the repeating request sends no frames
                // to the RAW reader.
                preview.addTarget(previewSurface);
                // Null listener and handler: per-frame capture results are not observed.
                session.setRepeatingRequest(preview.build(), null, null);
                // Success carries no arguments, so JS's callback is invoked with none.
                report(callback);
            } catch (CameraAccessException e) {
                report(error, ERROR_CAMERA_ACCESS);
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            report(error, ERROR_CAMERA_SESSION);
        }
    };

    /**
     * The first report wins: for example, success followed by onDisconnected sends only the
     * success to JS.
     */
    private void report(Callback target, Object... args) {
        if (!reported) {
            reported = true;
            target.invoke(args);
        }
    }
}
