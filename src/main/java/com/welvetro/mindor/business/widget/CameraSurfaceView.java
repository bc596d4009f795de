/*
 * The surface callbacks drive the camera's life: surfaceCreated opens the camera and starts the
 * preview on this holder, and surfaceDestroyed releases it through closeCamera. A null camera
 * field is the shared sign that none is open, which capture and closeCamera both check.
 */
package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview: opens the back camera while the surface exists; capture() saves a JPEG under the
 * app's Pictures folder and keeps previewing.
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraSurfaceView";
    private Camera camera;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void capture() {
        if (camera == null) return;
        // Only the JPEG callback is passed. The file is named by the current time in milliseconds,
        // and a failed write is only logged.
        camera.takePicture(null, null, (data, cam) -> {
            File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                Log.e(TAG, "capture: " + e);
            }
            // Taking a picture stops the preview, so it is restarted here in every case, even
            // after a failed write.
            cam.startPreview();
        });
    }

    public void closeCamera() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        // Nulling the field makes later calls to capture and closeCamera do nothing.
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns the first back-facing camera, or null if there is none. Any
            // failure, including that null, lands in the catch and leaves camera null.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera: " + e);
            closeCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }
}
