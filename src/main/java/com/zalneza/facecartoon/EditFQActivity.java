/*
 * Turns the cropped face stored in app files as "cropedImage" into a sketch and lets the user
 * erase parts of it before saving. onCreate decodes the file and makes a desaturated copy and an
 * inverted copy of it. It passes them through the BitmapFilters blur, dodge and recolor calls,
 * clips the result to the oval mask drawable and hands it to a DrawingView in eraser mode. Buttons
 * then drive undo, redo, brush size, help and retaking. Done crops the edited overlay, saves it,
 * records its path in a five-slot list in the "jobblePreferences" preferences and opens
 * FQMakerActivity with the new file name.
 */
package com.zalneza.facecartoon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.dordevex.AdHelper;
import com.dordevex.BitmapFilters;
import com.dordevex.DrawingView;
import com.dordevex.ImageUtils;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditFQActivity extends Activity {

	/**
	 * Set in onCreate after the sketch is built. Every button handler and the seekbar listener use
	 * it.
	 */
	DrawingView paintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eraser);
		new AdHelper(this);
		AdHelper.loadBanner(this);
		try {
			// If the file is missing or cannot be decoded, the exception is caught below and the
			// screen tells so and closes.
			FileInputStream fis = openFileInput("cropedImage");
			Bitmap faceImage = BitmapFactory.decodeStream(fis);
			fis.close();

			int height = faceImage.getHeight();
			int width = faceImage.getWidth();
			// RGB_565 has no alpha channel, so the gray copy is fully opaque whatever the source
			// holds.
			Bitmap grayImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(grayImage);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			// Saturation 0 turns each pixel into a single gray level.
			cm.setSaturation(0);

			ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(cm);

			paint.setColorFilter(grayFilter);
			c.drawBitmap(faceImage, 0, 0, paint);

			// invert the gray image
			ColorMatrix invertMatrix = new ColorMatrix(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 });
			// Each of R, G and B becomes 255 minus itself and alpha is kept; for example, gray 200
			// becomes 55.
			ColorMatrixColorFilter invertFilter = new ColorMatrixColorFilter(invertMatrix);
			Bitmap invertedGray = Bitmap.createBitmap(grayImage.getWidth(), grayImage.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas invertCanvas = new Canvas(invertedGray);
			Paint grayInvertPaint = new Paint();
			grayInvertPaint.setColorFilter(invertFilter);
			invertCanvas.drawBitmap(grayImage, 0, 0, grayInvertPaint);
			// The blurred inverse is the first argument to dodgeBlend and the gray copy is the
			// second. recolorSketch then gets this Activity as its context.
			Bitmap blur = BitmapFilters.gaussianBlur(invertedGray);
			Bitmap dodged = BitmapFilters.dodgeBlend(blur, grayImage);
			dodged = BitmapFilters.recolorSketch(dodged, this);

			// cut the sketch to the oval mask
			Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.ovel_mask);
			Canvas canvas = new Canvas();
			// The result takes the mask's size, not the sketch's. The sketch is drawn at the
			// top-left corner, so any part beyond the mask's width or height is dropped, and areas
			// the sketch does not reach stay transparent.
			Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
			canvas.setBitmap(result);
			Paint maskPaint = new Paint();
			maskPaint.setFilterBitmap(false);
			canvas.drawBitmap(dodged, 0, 0, maskPaint);
			// DST_IN keeps the sketch already on the canvas only where the mask has alpha, scaled
			// by that alpha. The mask's own colors never appear.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(mask, 0, 0, maskPaint);
			maskPaint.setXfermode(null);
			result = BitmapFilters.trimBorderLines(result);
			paintView = new DrawingView(this);
			paintView.enableEraser();
			paintView.setImage(result);

			RelativeLayout paintingLayout = (RelativeLayout) findViewById(R.id.painting_layout);
			paintingLayout.addView(paintView);

			findViewById(R.id.btnUndo).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Undo and redo also close the brush-size seekbar that btnEraser opens.
					findViewById(R.id.rubberSizeSeekbar).setVisibility(View.GONE);
					paintView.undo();
				}
			});
			findViewById(R.id.btnRedo).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					findViewById(R.id.rubberSizeSeekbar).setVisibility(View.GONE);
					paintView.redo();
				}
			});

			findViewById(R.id.btnEraser).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					View seekbar = findViewById(R.id.rubberSizeSeekbar);
					// isShown is true only when the seekbar and all its ancestors are visible, so
					// a press always opens a bar that cannot be seen.
					if (seekbar.isShown()) {
						seekbar.setVisibility(View.GONE);
					} else {
						seekbar.setVisibility(View.VISIBLE);
					}
				}
			});

			findViewById(R.id.btnRetake).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(EditFQActivity.this, CameraPreviewActivity.class));
					// Finishing drops this screen from the back stack, so the camera screen starts
					// over with a new capture.
					finish();
				}
			});
			findViewById(R.id.btnHelp).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A new dialog is built on each press, and its Cancel button closes it.
					final Dialog dialog = new Dialog(EditFQActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.help_dialog);
					dialog.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.show();
				}
			});

			// Added to every seekbar value. On a 1080-pixel-wide screen: 10*1080/480 = 22 in
			// integer division, minus 10 gives 12. On a 480-pixel-wide screen the offset is 0, and
			// on narrower screens it is negative.
			final int offset = (10 * getResources().getDisplayMetrics().widthPixels) / 480 - 10;

			((SeekBar) findViewById(R.id.rubberSizeSeekbar)).setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					progress += offset;
					// Width is progress plus offset; at 1080 pixels wide, progress 20 gives a
					// stroke of 32.
					paintView.setStrokeWidth(progress);
					paintView.invalidate();
				}
			});

			findViewById(R.id.btnDone).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// The edited overlay is cropped with cropTransparent before saving.
					Bitmap b = ImageUtils.cropTransparent(paintView.getOverlayBitmap());

					SharedPreferences prefs = getSharedPreferences("jobblePreferences", Context.MODE_PRIVATE);
					int numberOfFaces = prefs.getInt("numberOfFaces", 0);
					// The name comes from the current time down to the second.
					String faceName = "face_" + new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date());

					// keep at most five saved faces, dropping the oldest
					if (numberOfFaces < 5) {

						String savedFacePath = ImageUtils.saveBitmap(b, faceName, EditFQActivity.this);

						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("numberOfFaces", numberOfFaces + 1);
						// The slot index is the count before the increment, so faces fill face_0
						// upward. For example, a count of 2 writes face_2 and stores 3.
						editor.putString("face_" + numberOfFaces, savedFacePath);
						editor.commit();

					} else {

						SharedPreferences.Editor editor = prefs.edit();
						// Each key is shifted down by one in ascending order, so every entry is
						// read before it is overwritten. With a count of 5, face_1 to face_4 move
						// to face_0 to face_3.
						for (int i = 0; i < numberOfFaces - 1; i++) {

							editor.putString("face_" + i, prefs.getString("face_" + (i + 1), ""));
							editor.commit();

						}

						String savedFacePath = ImageUtils.saveBitmap(b, faceName, EditFQActivity.this);
						// The newest path takes the last slot and the count is not changed.
						editor.putString("face_" + (numberOfFaces - 1), savedFacePath);
						editor.commit();

					}

					Intent i = new Intent(EditFQActivity.this, FQMakerActivity.class);
					// FQMakerActivity passes this name to openFileInput to load the face.
					i.putExtra("pathOfLocalFace", faceName);
					startActivity(i);
					finish();
				}
			});

		} catch (Exception e) {
			// Only setup failures end up here. Exceptions thrown later inside the click handlers
			// are not caught, because those handlers run after onCreate returns.
			Toast.makeText(this, "Some problem occured,please try again", Toast.LENGTH_LONG).show();
			finish();
		}

	}

}
