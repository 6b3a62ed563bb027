/*
 * Checks the maker screen, which lays a saved face on a body picture. The tests cover default
 * placement, a missing face, picking a template from the grid screen, and saving or sharing the
 * result to external storage. openMaker saves a 90x120 face through LauncherActivityTest.saveFace
 * and opens the maker with that name as pathOfLocalFace. picture draws the ImageOverlayView so
 * that pixels can be checked at worked positions. The save tests mount external storage where they
 * need it.
 */
package com.zalneza.facecartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dordevex.ImageOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FQMakerActivityTest {

	/**
	 * The face's fill colour, which tells face pixels from body and background.
	 */
	private static final int FACE = 0xFFCC3333;
	private FQMakerActivity maker;

	/** A saved 90x120 face with a black square and a transparent strip, opened in the maker. */
	private void openMaker() {
		Bitmap face = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 90; x++) {
			for (int y = 0; y < 120; y++) {
				// Columns below 15 are transparent, a black square covers 30 to 59 in both axes,
				// and the rest is FACE. Scaled to a third, these become a 5 px strip and a square
				// from 10 to 19.
				face.setPixel(x, y, x < 15 ? Color.TRANSPARENT : x >= 30 && x < 60 && y >= 30 && y < 60 ? Color.BLACK : FACE);
			}
		}
		// Saved as face_1 and listed in jobblePreferences.
		LauncherActivityTest.saveFace("face_1", face);
		maker = Robolectric.buildActivity(FQMakerActivity.class, new Intent().putExtra("pathOfLocalFace", "face_1")).setup().get();
	}

	private Bitmap picture() {
		// The overlay view must be the first child of rootLayout.
		View view = ((ViewGroup) maker.findViewById(R.id.rootLayout)).getChildAt(0);
		assertTrue(view instanceof ImageOverlayView);
		return LaunchApp.draw(view);
	}

	private int colourOf(int drawable) {
		// One pixel of the drawable at its decoded size, compared with the body drawn on screen.
		return BitmapFactory.decodeResource(maker.getResources(), drawable).getPixel(60, 80);
	}

	@Test
	public void theFaceSitsAThirdSizedOnTheDefaultBody() {
		openMaker();
		Bitmap picture = picture();
		// face 30x40 at ((320 - 30) / 2, (470 - 40 - 160) / 2) = (145, 135); body 120x160 at
		// (100, 135 + 40 - 160 * 4 / 199) = (100, 172), drawn under the face
		assertEquals(FACE, picture.getPixel(170, 140));
		// (160, 150) is (15, 15) into the face, inside the scaled black square.
		assertEquals(Color.BLACK, picture.getPixel(160, 150));
		// x 147 is 2 px into the face, inside its transparent strip, and row 150 is above the
		// body, so nothing shows through.
		assertEquals(Color.TRANSPARENT, picture.getPixel(147, 150));
		// Row 173 is still in the face (135 + 40 = 175), which is drawn over the body.
		assertEquals(FACE, picture.getPixel(160, 173));
		assertEquals(colourOf(R.drawable.boy), picture.getPixel(140, 172));
		// Row 172 is the body's top, so the row above it is empty.
		assertEquals(Color.TRANSPARENT, picture.getPixel(140, 171));
	}

	@Test
	public void aMissingFaceClosesTheMaker() {
		// There is no face_9 file, so the maker finishes and shows an error toast.
		maker = Robolectric.buildActivity(FQMakerActivity.class, new Intent().putExtra("pathOfLocalFace", "face_9")).setup().get();
		assertTrue(maker.isFinishing());
		assertEquals("Some problem occured,please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPickedTemplatePaintsTheFaceInItsSkinAndLaysItOnItsBody() {
		openMaker();
		maker.findViewById(R.id.btnJobbles).performClick();
		ShadowActivity.IntentForResult request = shadowOf(maker).getNextStartedActivityForResult();
		assertEquals(FQGridActivity.class.getName(), request.intent.getComponent().getClassName());
		// The grid is built with the same intent the maker started, as the host would do.
		FQGridActivity grid = Robolectric.buildActivity(FQGridActivity.class, request.intent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.gridJobble);
		assertEquals(46, gridView.getCount());

		// A cancelled result leaves the face in its own colour.
		shadowOf(maker).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(FACE, picture().getPixel(170, 140));

		// Position 5 is jobble_6. The grid finishes with RESULT_OK, and its result intent is
		// handed back to the maker.
		gridView.performItemClick(null, 5, 0);
		assertTrue(grid.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		shadowOf(maker).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		Bitmap picture = picture();
		// The face is repainted in the template's skin colour, while the black square keeps its
		// colour.
		assertEquals(Color.parseColor("#e3b790"), picture.getPixel(170, 140));
		assertEquals(Color.BLACK, picture.getPixel(160, 150));
		// jobble_6: Y 41, height 234, so its top is at 135 + 40 - 160 * 41 / 234 = 147; it shows
		// through the face's transparent strip
		assertEquals(colourOf(R.drawable.jobble_6), picture.getPixel(147, 150));
		// 160 * 41 / 234 is 28 in integer division, and 175 - 28 = 147, so row 147 is the
		// template's first row.
		assertEquals(colourOf(R.drawable.jobble_6), picture.getPixel(140, 147));
		assertEquals(Color.TRANSPARENT, picture.getPixel(140, 146));
	}

	@Test
	public void everyTemplateReturnsItsNumbersAndAValidSkinColour() {
		FQGridActivity grid = Robolectric.buildActivity(FQGridActivity.class).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.gridJobble);
		for (int i = 0; i < 46; i++) {
			gridView.performItemClick(null, i, 0);
			Intent result = shadowOf(grid).getResultIntent();
			assertTrue(result.getIntExtra("JOBBLE_HEIGHT_FOR_HDPI", 0) > 0);
			// parseColor throws on a malformed colour string, which fails the test.
			Color.parseColor(result.getStringExtra("JOBBLE_SKIN_COLOR"));
		}
	}

	private File[] savedPictures() {
		// listFiles returns null when the folder does not exist, which the no-storage test relies
		// on.
		return new File(Environment.getExternalStorageDirectory(), "Face Cartoon").listFiles();
	}

	@Test
	public void saveWritesThePictureCroppedToItsContent() throws Exception {
		// Save only writes when external storage reports mounted, so the state is set first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMaker();
		maker.findViewById(R.id.btnSave).performClick();
		File[] saved = savedPictures();
		assertEquals(1, saved.length);
		byte[] png = java.nio.file.Files.readAllBytes(saved[0].toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(120, picture.getWidth());
		// 197 is the span from the face's top at 135 to the body's bottom at 172 + 160 = 332, and
		// 120 is the body's width.
		assertEquals(197, picture.getHeight());
		assertEquals("changes are saved successfully", ShadowToast.getTextOfLatestToast());
		// The saved file is passed to the media scanner.
		assertEquals(saved[0].getPath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
	}

	@Test
	public void withoutExternalStorageSaveWritesNothing() {
		openMaker();
		// Without mounted storage, save only shows the SD card toast.
		maker.findViewById(R.id.btnSave).performClick();
		assertTrue(ShadowToast.showedToast("You Dont have SD card!!"));
		assertFalse(ShadowToast.showedToast("changes are saved successfully"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		assertEquals(null, savedPictures());
		// Share does not start anything either, and shows the error toast instead.
		maker.findViewById(R.id.btnShare).performClick();
		assertEquals(null, shadowOf(maker).getNextStartedActivity());
		assertEquals("Some problem occured,please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSavesAndOffersTheSavedPicture() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMaker();
		maker.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(maker).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// Share saves first, then sends the saved file's Uri inside a chooser.
		assertEquals(Uri.fromFile(savedPictures()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Awesome Pic using Face Cartoon", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Face Cartoon"));
		// The send intent must carry the read permission flag for the shared Uri.
		assertFalse((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0);
	}
}
