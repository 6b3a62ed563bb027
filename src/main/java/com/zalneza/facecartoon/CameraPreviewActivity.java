/*
 * Shows a live camera preview behind a translucent cover with an oval cut out, and turns a capture
 * into an oval-sized image for the edit screen. The camera is opened in onResume and released in
 * onPause; the switch button swaps facing and reopens it. On capture the picture is rotated
 * upright, scaled to screen width, cut to the rectangle matching the oval on screen, saved
 * privately, and EditFQActivity is started. The cover and the capture crop use the same placement,
 * so the saved image shows what the oval framed.
 */
package com.zalneza.facecartoon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.camera.CameraPreview;
import com.dordevex.ImageUtils;

public class CameraPreviewActivity extends Activity {
	private RelativeLayout previewContainer;
	private CameraPreview cameraView;
	/**
	 * Kept across onPause and onResume of the same instance, so resuming reopens the last chosen
	 * camera.
	 */
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentLayout = LayoutInflater.from(this).inflate(R.layout.activity_camera_preview, null, false);
		previewContainer = (RelativeLayout) contentLayout.findViewById(R.id.rootLayout);
		setContentView(contentLayout);
		// switch between front and back camera
		findViewById(R.id.btnSwitchCam).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
				} else {
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
				}
				// The old preview is released and removed before a new one opens the other camera.
				stopCamera();
				startCamera(cameraFacing);
			}
		});
	
		// capture a picture
		findViewById(R.id.btnCapture).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a camera (its preview display failed) there is nothing to capture.
				if (cameraView.getCamera() == null)
					return;
				// Hides the switch and gallery buttons and shows makeWhite while capturing;
				// onPostResume restores them.
				findViewById(R.id.btnSwitchCam).setVisibility(View.GONE);
				findViewById(R.id.makeWhite).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGallery).setVisibility(View.GONE);
				// Null shutter and raw callbacks; only the JPEG callback receives data.
				cameraView.getCamera().takePicture(null, null, new Camera.PictureCallback() {

					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						// Rotated first so the width used for scaling is the upright width.
						Bitmap pic = correctOrientation(BitmapFactory.decodeByteArray(data, 0, data.length));

						// Cropping sequence
						Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.ovel_mask);
						/* Find the width and height of the screen: */
						Display display = getWindowManager().getDefaultDisplay();
						int screenWidth = display.getWidth();
						int screenHeight = display.getHeight();
						Log.i("TAG", "device width,height = " + screenWidth + "," + screenHeight);
						Log.i("TAG", "captured image width,height = " + pic.getWidth() + "," + pic.getHeight());
						Log.i("TAG", "Mask width,height = " + mask.getWidth() + "," + mask.getHeight());

						// Pictures are scaled to the screen width with the same aspect ratio, so
						// the crop below matches the screen, e.g. 480x640 on a 720px screen
						// becomes 720x960 and 1080x1440 becomes 720x960.
						if (screenWidth != pic.getWidth()) {//When image width differs from device width
							float capturedImageRatio = (float) pic.getHeight() / pic.getWidth();
							int adjustedHeight = (int) (screenWidth * capturedImageRatio);
							pic = Bitmap.createScaledBitmap(pic, screenWidth, adjustedHeight, false);
							Log.i("TAG", "altered image width,height = " + pic.getWidth() + "," + pic.getHeight());
						}

						// Crop rect: centred horizontally, starting a twentieth of the screen
						// down, as on the cover. Example: 720x1280 screen, mask 400 wide: x = 160,
						// top = 64, spanning x 160 to 560.
						int x = (screenWidth - mask.getWidth()) / 2;
						
						Rect srcRect = new Rect(x, screenHeight / 20, x + mask.getWidth(), screenHeight / 20 + mask.getHeight());
						// Source and destination are both mask-sized, so pixels are copied 1:1
						// without scaling.
						Rect des = new Rect(0, 0, mask.getWidth(), mask.getHeight());
						Canvas c = new Canvas();
						Bitmap finalImage = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
						c.setBitmap(finalImage);
						c.drawBitmap(pic, srcRect, des, null);

						// saveBitmap only logs a failure and returns null; that return value is
						// ignored and the flow continues.
						ImageUtils.saveBitmap(finalImage, "cropedImage", CameraPreviewActivity.this);

						Intent intent = new Intent(CameraPreviewActivity.this, EditFQActivity.class);
						startActivity(intent);
						// Finishing triggers onPause, which releases the camera.
						finish();
					}
				});

			}

		});
		
		// Creating a cover on preview for only oval shape to be seen on the preview
		ImageView previewCover = (ImageView) contentLayout.findViewById(R.id.previewCover);
		Display display = getWindowManager().getDefaultDisplay();

		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// Full-screen cover; the same screen size feeds the crop in the capture callback.
		Bitmap coverBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(coverBitmap);
		canvas.drawColor(getResources().getColor(R.color.trans_white));
		Paint ovelPaint = new Paint();
		ovelPaint.setFilterBitmap(false);
		Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.ovel_mask);
		// DST_OUT removes cover pixels wherever the mask is opaque, leaving a see-through oval.
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		ovelPaint.setXfermode(xfermode);
		int x = (screenWidth - mask.getWidth()) / 2;

		Rect srcRect = new Rect(x, screenHeight / 20, x + mask.getWidth(), (screenHeight / 20) + mask.getHeight());
		canvas.drawBitmap(mask, null, srcRect, ovelPaint);
		// The second drawable is drawn normally into the same rectangle, on top of the cut-out.
		mask = BitmapFactory.decodeResource(getResources(), R.drawable.ovel2);
		canvas.drawBitmap(mask, null, srcRect, null);
		ovelPaint.setXfermode(null);

		previewCover.setImageBitmap(coverBitmap);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Restores the buttons hidden by a capture when the activity comes back.
		findViewById(R.id.btnSwitchCam).setVisibility(View.VISIBLE);
		findViewById(R.id.makeWhite).setVisibility(View.GONE);
		findViewById(R.id.btnGallery).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		// start camera
		super.onResume();
		// Paired with stopCamera in onPause, so the container holds one preview at a time.
		startCamera(cameraFacing);
	}

	private void startCamera(int cameraFacing) {
		cameraView = new CameraPreview(this, cameraFacing, CameraPreview.ScaleMode.FILL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Index 0 places the preview beneath the container's other children.
		previewContainer.addView(cameraView, 0, params);
	}

	private void stopCamera() {
		// stop the camera
		cameraView.releaseCamera();
		// The camera is released before the view is detached and dropped; startCamera builds a
		// fresh one.
		previewContainer.removeView(cameraView);
		cameraView = null;
	}

	@Override
	protected void onPause() {
		// stop camera
		super.onPause();
		stopCamera();
	}

	/**
	 * Some smartphone takes rotated pictures (weird!), the method will correct
	 * the orientation
	 * 
	 * @param pic
	 *            input image
	 * @return corrected image
	 */
	public final Bitmap correctOrientation(Bitmap pic) {
		// rotate by 180 degrees when shooting front facing
		Bitmap correctedImage = pic;
		// Example: a 640x480 front picture stays 640x480 after the 180-degree turn, then is turned
		// 90 degrees to 480x640. Back-camera pictures skip the first step.
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			correctedImage = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix, true);
		}

		if (correctedImage.getWidth() > correctedImage.getHeight()) {
			Matrix mat = new Matrix();
			mat.postRotate(90);
			correctedImage = Bitmap.createBitmap(correctedImage, 0, 0, correctedImage.getWidth(), correctedImage.getHeight(), mat, true);
		}

		return correctedImage;
	}
}
