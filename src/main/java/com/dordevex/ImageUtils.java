package com.dordevex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Utility class for various image related tasks
 */
public final class ImageUtils {

    /**
     * Saves a bitmap as PNG to the app's private file storage.
     * 
     * @param bitmap
     *            image to save
     * @param name
     *            file name
     * @param context
     *            context used to open the file
     * @return the file name, or null if saving failed
     */

    public static String saveBitmap(final Bitmap bitmap, final String name,
	    final Context context) {

	try {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();

	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

	    // The file is private to the app and any file with the same name is overwritten.
	    FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
	    try {
		fos.write(bos.toByteArray());
	    } finally {
		fos.close();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    // Callers get null on any failure, including compression and I/O errors.
	    return null;
	}
	return name;
    }

    /**
     * Crops a bitmap to the bounds of its non transparent pixels.
     * 
     * @param bitmap
     *            image to crop
     * @return the part of the bitmap that contains content
     */
    public static Bitmap cropTransparent(final Bitmap bitmap) {
	int w = bitmap.getWidth();
	int h = bitmap.getHeight();

	int top = h;
	int left = w;
	int right = w, bottom = h;

	for (int x = 0; x < w; x++) {

	    for (int y = 0; y < h; y++) {
		// A pixel counts as content when its ARGB value is not 0. Only fully transparent black is
		// treated as empty.
		if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
		    if (x < left) {
			left = x;
		    }
		    if (w - 1 - x < right) {
			right = w - 1 - x;
		    }
		    if (y < top) {
			top = y;
		    }
		    if (h - 1 - y < bottom) {
			bottom = h - 1 - y;
		    }
		}
	    }
	}
	Log.d("TAG", "left:" + left + " right:" + right + " top:" + top +
		" bottom:" + bottom);
	return Bitmap.createBitmap(bitmap, left, top,
		bitmap.getWidth() - left - right, bitmap.getHeight() - top -
		bottom);
    }
}
