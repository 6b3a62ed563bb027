/*
 * Checks the launcher screen. With no saved faces it shows noFaceYet, and its add button opens the
 * camera. With saved faces, its gallery lists them newest first as thumbnails, and a tap opens the
 * maker with that face. saveFace writes faces the way the editor does and is shared with
 * FQMakerActivityTest. launch opens the activity through the package's launch intent.
 */
package com.zalneza.facecartoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dordevex.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	/** Saves a face as the editor does: a private PNG listed in jobblePreferences. */
	static void saveFace(String name, Bitmap face) {
		Context context = RuntimeEnvironment.getApplication();
		ImageUtils.saveBitmap(face, name, context);
		SharedPreferences prefs = context.getSharedPreferences("jobblePreferences", 0);
		// Appends under the next free index and raises the count, so repeated calls keep the list
		// oldest first.
		int count = prefs.getInt("numberOfFaces", 0);
		prefs.edit().putString("face_" + count, name).putInt("numberOfFaces", count + 1).commit();
	}

	private static Bitmap solid(int width, int height, int colour) {
		Bitmap face = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		face.eraseColor(colour);
		return face;
	}

	private static LauncherActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The package's launch intent must point at LauncherActivity.
		assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
	}

	@Test
	public void withoutFacesNoFaceYetShowsAndAddFaceOpensTheCamera() {
		LauncherActivity activity = launch();
		assertEquals(0, ((Gallery) activity.findViewById(R.id.galleryFaces)).getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noFaceYet).getVisibility());

		activity.findViewById(R.id.btnAddFace).performClick();
		assertEquals(CameraPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryShowsSavedFacesNewestFirstInFifthOfScreenSquares() {
		// Three faces of different shapes, saved oldest to newest.
		saveFace("face_old", solid(100, 50, 0xFFFF0000));
		saveFace("face_mid", solid(50, 100, 0xFF00FF00));
		saveFace("face_new", solid(80, 80, 0xFF0000FF));
		LauncherActivity activity = launch();
		Gallery gallery = (Gallery) activity.findViewById(R.id.galleryFaces);
		assertEquals(3, gallery.getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.noFaceYet).getVisibility());

		// the screen is 320 wide: each face fits a 64x64 square, keeping its aspect ratio
		int[][] sizes = { { 64, 64, 0xFF0000FF }, { 32, 64, 0xFF00FF00 }, { 64, 32, 0xFFFF0000 } };
		// Each row holds the width, height and colour for gallery positions 0 to 2, newest first.
		// For example, 100x50 scaled by 64 / 100 gives 64x32.
		for (int i = 0; i < 3; i++) {
			View item = gallery.getAdapter().getView(i, null, gallery);
			Bitmap thumb = ((BitmapDrawable) ((ImageView) item).getDrawable()).getBitmap();
			assertEquals(sizes[i][0], thumb.getWidth());
			assertEquals(sizes[i][1], thumb.getHeight());
			assertEquals(sizes[i][2], thumb.getPixel(10, 10));
		}

		// Open a saved face: a tap opens the maker with that face
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 0);
		Intent maker = shadowOf(activity).getNextStartedActivity();
		assertEquals(FQMakerActivity.class.getName(), maker.getComponent().getClassName());
		// Position 1 is the middle face, face_mid.
		assertEquals("face_mid", maker.getStringExtra("pathOfLocalFace"));
	}
}
