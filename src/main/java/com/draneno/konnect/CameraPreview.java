package com.draneno.konnect;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview on a SurfaceView that fills this view. Once the surface exists and a
 * camera is set, it starts the preview, hands every frame to the preview callback and starts the
 * first auto-focus.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	private final SurfaceView mSurfaceView;
	private final Camera.PreviewCallback mPreviewCallback;
	private final Camera.AutoFocusCallback mAutoFocusCallback;
	private Camera mCamera;

	public CameraPreview(Context context, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		mPreviewCallback = previewCallback;
		mAutoFocusCallback = autoFocusCallback;
		mSurfaceView = new SurfaceView(context);
		mSurfaceView.getHolder().addCallback(this);
	}

	public void setCamera(Camera camera) {
		mCamera = camera;
	}

	/**
	 * Adding the surface again makes it created anew for a newly opened camera.
	 */
	public void showSurfaceView() {
		if (mSurfaceView.getParent() == null) {
			addView(mSurfaceView);
		}
	}

	public void hideSurfaceView() {
		removeView(mSurfaceView);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mSurfaceView.layout(0, 0, r - l, b - t);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) return;
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) return;
		mCamera.stopPreview();
		mCamera.setPreviewCallback(mPreviewCallback);
		mCamera.startPreview();
		mCamera.autoFocus(mAutoFocusCallback);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
