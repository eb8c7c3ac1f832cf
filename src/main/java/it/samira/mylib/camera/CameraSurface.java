/*
 * Drives the camera's life from the surface callbacks. surfaceCreated opens the camera and binds
 * it to the holder, surfaceChanged picks a preview size and starts the preview, and
 * surfaceDestroyed stops and frees it. The camera field is the only shared state. A failed open
 * leaves it null, so surfaceChanged then does nothing.
 */
package it.samira.mylib.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * The camera preview behind the augmented-reality view: opens the back camera when its surface
 * is created, previews at the supported size nearest to the surface, and releases the camera when
 * the surface goes.
 */
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraSurface";
	private Camera camera = null;

	public CameraSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
		// Older platform versions need push-buffer surfaces for a camera preview; newer ones
		// ignore this setting.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Frees any camera still held, so a repeated surfaceCreated does not leave one open.
			releaseCamera();
			camera = Camera.open();
			if (camera != null) camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e(TAG, "Camera not available", e);
			releaseCamera();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (camera == null) return;
		try {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size best = null;
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			if (sizes != null) {
				for (Camera.Size s : sizes) {
					// Scores each size as |width difference| + |height difference|. For an 800x480
					// surface, 640x480 scores 160 and beats 1280x720 at 720. The strict < keeps
					// the earlier size on ties.
					if (best == null || Math.abs(s.width - w) + Math.abs(s.height - h) < Math.abs(best.width - w) + Math.abs(best.height - h))
						best = s;
				}
			}
			// With no sizes reported, the camera keeps its default preview size.
			if (best != null) parameters.setPreviewSize(best.width, best.height);
			camera.setParameters(parameters);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "Camera preview failed", e);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Cleared so that repeated releases do nothing.
			camera = null;
		}
	}
}
