/*
 * Scans a barcode from the live camera preview. The activity asks for the camera permission, opens
 * the camera once it is granted, and starts the preview as soon as both the camera and the
 * SurfaceView's surface exist. Frames are requested one at a time and decoded with zxing, first as
 * captured and then turned 90 degrees. The first text found is returned to the caller and the
 * activity finishes. The camera is released in onPause and reopened in onResume.
 */
package com.obbetia.engineer.ui.user.barscanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.utils.RequestPermissionUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码：相机预览帧用zxing解码，扫到后以RESULT_OK返回，结果放在"result"里
 */
public class CaptureActivity extends BasicActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int CAMERA_REQUEST_CODE = 1;

	/**
	 * Every decode shares this map, and it is only read after the static block; it limits the
	 * reader to these four formats.
	 */
	private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	static {
		HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
				BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13));
	}

	private SurfaceHolder holder;
	/**
	 * Tracks the surface lifecycle, so that whichever of the camera and the surface becomes ready
	 * second starts the preview.
	 */
	private boolean hasSurface;
	private Camera camera;
	private int frameWidth;
	private int frameHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
		RequestPermissionUtil.getInstance().CheckRequestPermission(this, Manifest.permission.CAMERA, CAMERA_REQUEST_CODE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			// On first launch the permission may still be pending here; in that case
			// onRequestPermissionsResult opens the camera instead.
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != CAMERA_REQUEST_CODE) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			showToast("未获得相机权限，无法扫码");
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void openCamera() {
		// Guards against a second open when both onResume and the permission result reach this
		// point.
		if (camera != null || isFinishing()) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			showToast("无法打开相机");
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// The frame size is read once here and used to decode the luminance bytes of every frame.
		Camera.Size size = parameters.getPreviewSize();
		frameWidth = size.width;
		frameHeight = size.height;
		// 竖屏显示
		camera.setDisplayOrientation(90);
		// A one-shot callback delivers a single frame, and onPreviewFrame re-arms it after each
		// failed decode, so frames do not queue up while decoding.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null || isFinishing()) {
			return;
		}
		String text = decode(data, frameWidth, frameHeight);
		if (text == null) {
			// 没扫到，等下一帧
			camera.setOneShotPreviewCallback(this);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** 解码一帧NV21预览数据，没有条码时返回null；横着拍的一维码在竖屏下是竖的，所以再转90度试一次 */
	static String decode(byte[] data, int width, int height) {
		String text = decodeLuminance(data, width, height);
		if (text != null) {
			return text;
		}
		// Only the luminance plane, the first width*height bytes of an NV21 frame, is rotated; the
		// colour bytes are not needed.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Turns the image 90 degrees clockwise: pixel (x, y) becomes row x, column
				// height-1-y, so in a 4x2 frame pixel (0,0) lands at index 1 of the 2x4 result.
				rotated[x * height + (height - 1 - y)] = data[y * width + x];
			}
		}
		return decodeLuminance(rotated, height, width);
	}

	private static String decodeLuminance(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
			return result.getText();
		} catch (ReaderException e) {
			// A frame with no barcode throws a ReaderException, which becomes null here.
			return null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	@Override
	protected void initLogics() {
	}

}
