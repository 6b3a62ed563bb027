/*
 * Captures the activity's root layout as a bitmap, trims its transparent border, and writes it as
 * a timestamped PNG into a folder named after the app on external storage. saveImage drives the
 * capture and reports success with a toast and a media scan; writePng does the file work and
 * returns the absolute path, or an empty result on failure.
 */
package com.dordevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.zalneza.facecartoon.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Image saving class. Saves the modified image.
 * 
 */
public final class ImageSaver {

	private Uri savedUri = null;

	@SuppressLint("SimpleDateFormat")
	private static String writePng(final Bitmap bmp, final Activity act) {
		// Returned unchanged when storage is not mounted or any step throws; saveImage checks for
		// this and returns null.
		String str = "";
		try {
			boolean isSDPresent = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);

			if (isSDPresent) {
				File file = new File(Environment.getExternalStorageDirectory()
						+ File.separator + act.getString(R.string.app_name));
				if (!file.exists()) {
					// Creates only the last folder level; a failure here surfaces when the file is
					// opened and is caught below.
					file.mkdir();
				}

				ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
				// PNG is lossless, so quality 100 has no effect; the whole image is encoded in
				// memory, then written in one call.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
				String file_path = file.toString();
				// Second-resolution name built from the current time in the default time zone.
				String filename = new SimpleDateFormat("yyyyMMdd'T'HHmmss")
						.format(new Date());
				File f = new File(file_path, filename + ".png");
				FileOutputStream fos = new FileOutputStream(f);
				try {
					fos.write(byteArrayOS.toByteArray());
					fos.flush();
				} finally {
					// Closes the stream even when the write fails; the exception still reaches the
					// outer catch.
					fos.close();
				}
				str = f.getAbsolutePath();
			} else {
				Toast.makeText(act, "You Dont have SD card!!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Saves the root layout of the activity as a PNG on the sd card.
	 * 
	 * @param act
	 *            activity whose root layout is saved
	 * @return uri to the saved file, or null if the save was unsuccessful.
	 */
	public final Uri saveImage(final Activity act) {
		final View root = act.findViewById(R.id.rootLayout);
		root.invalidate();

		// The drawing cache gives the root as currently laid out; cropTransparent then trims fully
		// transparent borders before encoding.
		root.setDrawingCacheEnabled(true);

		root.buildDrawingCache();

		String storedImagePath = writePng(ImageUtils.cropTransparent(root
				.getDrawingCache(true)), act);
		if (storedImagePath.equals("")) {
			return null;
		}

		Uri imageUri = Uri.fromFile(new File(storedImagePath));

		Toast.makeText(act.getApplicationContext(),
				"changes are saved successfully", Toast.LENGTH_SHORT).show();
		// Asks the media scanner to index the new file; the completion callback does nothing.
		MediaScannerConnection.scanFile(act, new String[] { new File(
				storedImagePath).toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(final String path, final Uri uri) {
					}
				});
		return imageUri;
	}

}
