/*
 * Opens the default camera in onResume and releases it in onPause, handing it to a CameraPreview
 * that delivers frames to onPreviewFrame. Each frame is scanned with the ZBar ImageScanner built
 * in onCreate. When a decoded value repeats, the activity finishes with the caller's scanner_code
 * as result code and the value in the code extra. Autofocus runs in a loop: each completion
 * schedules the next attempt one second later, while the camera is open and previewing.
 */
package com.draneno.konnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.draneno.classfile.ZBarConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Scans barcodes from the camera preview and returns the decoded code once
 * the same value has been read in two consecutive frames.
 *
 * @see CameraPreview
 *
 */
public class CameraActivity extends Activity implements Camera.PreviewCallback,ZBarConstants {
	private static final String TAG = "ZBarScannerActivity";

	Context context;
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler mAutoFocusHandler;
	private ImageScanner mScanner;
	/**
	 * Read from the launching intent and used as the result code on a successful scan, in place of
	 * RESULT_OK.
	 */
	int scanner_code= 0;
	private boolean mPreviewing = true;
	/**
	 * Last non-empty value decoded. A frame with no result leaves it unchanged, so the two
	 * matching reads need not come from adjacent frames.
	 */
	String last_record="";

	boolean scanmode=true;
	String lastcode="";
	
	static {
		System.loadLibrary("iconv");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!isCameraAvailable()) {
			// Cancel request if there is no rear-facing camera.
			cancelRequest();
		}else{
	        context=this;
	        
	        Bundle mbundle=getIntent().getExtras();
	        scanner_code=mbundle.getInt("scanner_code");
	        
			// Window features must be requested before setContentView, so this comes before the
			// preview is built.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			mAutoFocusHandler = new Handler();
	
			// Create and configure the ImageScanner;
			setupScanner();
	
			// Create a FrameLayout container that will hold the camera preview,
			// and set it as the content of our activity.
			FrameLayout preview = new FrameLayout(context);
			mPreview = new CameraPreview(this, this, autoFocusCB);
			preview.addView(mPreview);
			setContentView(preview);
		}
		
	}

	public void setupScanner() {
		mScanner = new ImageScanner();
		// Density 3 on both axes makes ZBar scan every third row and column of each frame.
		mScanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
		mScanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);

		int[] symbols = getIntent().getIntArrayExtra("SCAN_MODES");
		// When SCAN_MODES is given, every symbology is disabled and only the listed ones are
		// enabled again; without it, ZBar's defaults stay in force.
		if(symbols != null) {
			mScanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
			for(int symbol : symbols) {
				mScanner.setConfig(symbol, Config.ENABLE, 1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Open the default i.e. the first rear facing camera.
		try{
			mCamera = Camera.open();// Create an instance of Camera
		}catch(Exception e){
			
		}
		// Camera.open returns null when there is no back-facing camera, and exceptions above are
		// dropped, so both cases end here with a cancelled result.
		if (mCamera==null){
			cancelRequest();
			return;
		}
		
		// Rotates only the on-screen preview for portrait use; the bytes passed to onPreviewFrame
		// keep the sensor orientation.
		mCamera.setDisplayOrientation(90);

		mPreview.setCamera(mCamera);
		mPreview.showSurfaceView();
		
		mPreviewing = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Because the Camera object is a shared resource, it's very
		// important to release it when the activity is paused.
		if (mCamera != null) {
			mPreview.setCamera(null);
			mCamera.cancelAutoFocus();
			// Clearing the callback before stopPreview stops frames after release, and mPreviewing
			// false keeps doAutoFocus from calling the camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mPreview.hideSurfaceView();
			mPreviewing = false;
			mCamera = null;
		}
	}

	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public void cancelRequest() {
		Intent dataIntent = new Intent();
		dataIntent.putExtra("ERROR_INFO", "Camera unavailable");
		setResult(Activity.RESULT_CANCELED, dataIntent);
		finish();
	}
	
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = parameters.getPreviewSize();

		// Y800 makes ZBar read the first width-by-height bytes of the frame as 8-bit grey pixels.
		Image barcode = new Image(size.width, size.height, "Y800");
		barcode.setData(data);

		int result = mScanner.scanImage(barcode);
		String symData="";
		
		if (result != 0) {
			SymbolSet syms = mScanner.getResults();
			// Takes the first symbol with non-empty data and ignores the rest.
			for (Symbol sym : syms) {
				symData = sym.getData();
				if (!TextUtils.isEmpty(symData))
					break;
			}
			if (TextUtils.isEmpty(symData))
				return;
			Log.i("","symData="+symData);
			// Example: reads of X, then Y, then Y finish on the third read and return Y.
			if (last_record.equals(symData)){
				stopCamera();
				Intent dataIntent = new Intent();
				dataIntent.putExtra("code", symData);
				setResult(scanner_code, dataIntent);
				finish();
			}
			else{
				last_record=symData;
			}
		}
	}

	private String getDate(String timestamp) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date netDate = (new Date(Long.parseLong(timestamp) * 1000));
			return sdf.format(netDate);
		} catch (Exception ex) {
			return "xx";
		}
	}
	
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (mCamera != null && mPreviewing) {
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// The success flag is ignored; the next attempt is queued either way.
			mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};
	
	private void stopCamera(){
	}
	
	private void resumeCamera(){
	}
	
	
}
