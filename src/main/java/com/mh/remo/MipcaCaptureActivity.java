/*
 * Decodes a QR code from live camera preview frames and returns what it read to the caller.
 * onResume opens the camera and finishes with a toast if that fails. The preview starts only when
 * both the camera and the preview surface exist, so whichever of onResume or surfaceCreated comes
 * second calls startPreview. Every frame goes to onPreviewFrame, and the first non-empty code
 * stops frame delivery and finishes with RESULT_OK. onPause releases the camera and resets the
 * torch, so each resume starts with a new camera and the flash off.
 */
package com.mh.remo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a camera's QR code: the back camera's preview frames are decoded until one holds a code.
 * The result gives the text before the code's first comma as "ID" and the rest as "PASSWORD".
 */
public class MipcaCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	/**
	 * Set in startPreview before the preview callback is registered, so onPreviewFrame always has
	 * a size to build the luminance source from.
	 */
	private Camera.Size size;
	private SurfaceHolder holder;
	/**
	 * hasSurface follows surfaceCreated and surfaceDestroyed so onResume knows whether it may
	 * start the preview itself; isFlash mirrors the torch state.
	 */
	private boolean hasSurface, isFlash;
	private TextView flashTv;
	/**
	 * One reader serves every frame; it is reset after each decode so no state carries over
	 * between frames.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipca_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		flashTv = (TextView) findViewById(R.id.mipca_flash_tv);
		findViewById(R.id.mipca_back_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		flashTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap before the camera is open, or after onPause released it, does nothing.
				if (camera == null)
					return;
				isFlash = !isFlash;
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(isFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				// The label names what the next tap does: close while the torch is lit, open while
				// it is off.
				flashTv.setText(isFlash ? R.string.close : R.string.open);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The no-argument open takes the first back-facing camera; it can throw if the camera
			// is busy or access is denied, and it can return null when there is none, so both
			// cases end in the same toast and finish.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, R.string.not_camera_Permissions, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// After a pause that kept the surface, surfaceCreated does not fire again, so the preview
		// has to be restarted here.
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame arrives for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Releasing the camera also turns the torch off, so the flag and the label are reset to
		// match.
		isFlash = false;
		flashTv.setText(R.string.open);
		super.onPause();
	}

	private void startPreview() {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// A failed display binding is only logged; the preview is still started.
			e.printStackTrace();
		}
		size = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// If the surface comes before onResume has opened the camera, startPreview returns early,
		// and onResume starts the preview later because hasSurface is now true.
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** Each preview frame (NV21: its first width x height bytes are the luminance). */
	public void onPreviewFrame(byte[] data, Camera cam) {
		Result result;
		try {
			// The crop covers the whole frame without mirroring, so for a 640x480 preview the
			// reader sees the first 307200 bytes.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (ReaderException e) {
			return; // no code in this frame: keep scanning
		} finally {
			// Runs on both success and failure, including the no-code return.
			reader.reset();
		}
		String text = result.getText();
		// An empty code only shows a toast; the callback stays set, so scanning goes on.
		if (text.length() == 0) {
			Toast.makeText(this, R.string.Scan_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// Stops further frames so a second result cannot be delivered while the activity finishes.
		cam.setPreviewCallback(null);
		// For "AB12,pw,x", ID is "AB12" and PASSWORD is "pw,x"; for "AB12" with no comma, ID is
		// "AB12" and PASSWORD is empty.
		int comma = text.indexOf(',');
		Intent intent = new Intent();
		intent.putExtra("ID", comma < 0 ? text : text.substring(0, comma));
		intent.putExtra("PASSWORD", comma < 0 ? "" : text.substring(comma + 1));
		setResult(RESULT_OK, intent);
		finish();
	}
}
