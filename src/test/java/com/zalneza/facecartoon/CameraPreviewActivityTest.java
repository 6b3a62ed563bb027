/*
 * Checks the camera screen under Robolectric. The tests cover which camera and sizes the preview
 * picks, how the preview and the oval cover are sized, and how a failed preview, a camera switch
 * and pause release the camera. They also follow how a capture is turned, cropped to the oval,
 * saved as cropedImage and handed to the editor. Before the activity is built, openScreen
 * registers a back and a front shadow camera with fixed size lists. The helpers preview and
 * showSurface play the host's part: they find the single CameraPreview and drive its surface
 * callbacks by hand, since the shadow view gets no real surface.
 */
package com.zalneza.facecartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.camera.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

import stubs.camera.ShadowJpegCamera;

/**
 * Robolectric runs these tests on the JVM with shadow framework classes, so a test can read camera
 * state such as isPreviewing and isReleased through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {

	/**
	 * Kept after setup so that tests can drive later lifecycle steps such as pause.
	 */
	private ActivityController<CameraPreviewActivity> controller;
	private CameraPreviewActivity activity;

	@Before
	public void openScreen() {
		// The sizes are registered before buildActivity because the activity opens a camera during
		// setup. The back camera lists 1280x720, which equals a preview size; the front camera has
		// no picture size equal to any preview size.
		camera(Camera.CameraInfo.CAMERA_FACING_BACK, "640x480,1600x900,1280x720");
		camera(Camera.CameraInfo.CAMERA_FACING_FRONT, "640x480,1600x900");
		// setup runs create, start, resume and makes the window visible, so the camera is already
		// open when a test begins.
		controller = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
		activity = controller.get();
	}

	/** A device camera with two preview sizes and the given picture sizes. */
	private static void camera(int id, String pictureSizes) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The id is used as the facing too, which works because the framework's back and front
		// facing constants are the ids 0 and 1.
		info.facing = id;
		ShadowCamera.addCameraInfo(id, info);
		// Opened only to write the size lists, then released so the same id is free for the
		// activity to open.
		Camera camera = Camera.open(id);
		Camera.Parameters parameters = camera.getParameters();
		// Both cameras share these preview sizes. 1280x720 is the only one near a 1.75 ratio: 1280
		// / 720 is about 1.78, while 320 / 240 is about 1.33.
		parameters.set("preview-size-values", "320x240,1280x720");
		parameters.set("picture-size-values", pictureSizes);
		camera.setParameters(parameters);
		camera.release();
	}

	private CameraPreview preview() {
		RelativeLayout root = (RelativeLayout) activity.findViewById(R.id.rootLayout);
		CameraPreview found = null;
		// Scans every child of rootLayout. The assertion inside the loop fails if a second
		// CameraPreview is found.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof CameraPreview) {
				assertEquals(null, found);
				found = (CameraPreview) root.getChildAt(i);
			}
		}
		// The preview must be child 0, so every other child of the layout is drawn above it.
		assertSame(found, root.getChildAt(0));
		return found;
	}

	/** The host's part: the surface is created, then changed once before and once after the resize. */
	private static void showSurface(CameraPreview preview) {
		SurfaceHolder holder = preview.getHolder();
		// Each registered callback gets the same sequence. The check between the two
		// surfaceChanged calls requires the preview to stay stopped after the first size, and 568
		// is the height the preview takes after resizing itself.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 560);
			assertFalse(shadowOf(preview.getCamera()).isPreviewing());
			callback.surfaceChanged(holder, 0, 320, 568);
		}
	}

	@Test
	public void previewPicksSizesResizesAndStartsBehindTheOvalCover() {
		CameraPreview preview = preview();
		Camera camera = preview.getCamera();
		// The front camera is the one opened at start.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		showSurface(preview);

		// portrait 320x560 is compared as 560/320 = 1.75: 1280x720 is closest; no equal picture
		// size, so the closest ratio, 1600x900
		Camera.Parameters parameters = camera.getParameters();
		// 1280 / 720 is about 1.78 against the wanted 1.75, closer than 320 / 240 at about 1.33.
		assertEquals(1280, parameters.getPreviewSize().width);
		assertEquals(720, parameters.getPreviewSize().height);
		// Among picture sizes, 640 / 480 is about 1.33 and 1600 / 900 about 1.78, so 1600x900 is
		// the closest.
		assertEquals(1600, parameters.getPictureSize().width);
		assertEquals(900, parameters.getPictureSize().height);
		// FILL: the larger factor, 320 / 720 over 560 / 1280, so the preview covers the view
		assertEquals(320, preview.getLayoutParams().width);
		assertEquals(568, preview.getLayoutParams().height);
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		// The preview only runs after the second surfaceChanged, as the check in showSurface
		// shows.
		assertTrue(shadowOf(camera).isPreviewing());

		Bitmap cover = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.previewCover)).getDrawable()).getBitmap();
		int white = activity.getResources().getColor(R.color.trans_white);
		// A corner pixel far from the oval carries the translucent white fill.
		assertEquals(white, cover.getPixel(5, 5));
		// the mask (200x250) is centred with its top at 470 / 20 = 23
		assertEquals(Color.TRANSPARENT, cover.getPixel(160, 23 + 125));
		// Two rows below the mask's top, on the centre column, lies the outline colour.
		assertEquals(0xFF1565C0, cover.getPixel(160, 23 + 2));
		// Column 58 lies left of the mask, which spans 60 to 259 when centred: (320 - 200) / 2 =
		// 60.
		assertEquals(white, cover.getPixel(58, 23 + 125));

		controller.pause();
		// Pausing the activity releases the camera, as the shadow reports.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void aFailedPreviewDisplayReleasesTheCameraAndCaptureDoesNothing() {
		CameraPreview preview = preview();
		Camera camera = preview.getCamera();
		// The flag is static on the shadow class. The finally clears it even if a callback throws,
		// so the failure cannot carry over into later tests.
		ShadowJpegCamera.setDisplayFails(true);
		try {
			for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(preview.getHolder());
				callback.surfaceChanged(preview.getHolder(), 0, 320, 560);
			}
		} finally {
			ShadowJpegCamera.setDisplayFails(false);
		}
		// The failed display leaves the camera released.
		assertTrue(shadowOf(camera).isReleased());
		// With no working camera a capture does nothing: the white overlay stays hidden and no
		// screen is started.
		activity.findViewById(R.id.btnCapture).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.makeWhite).getVisibility());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void switchReleasesTheOldPreviewAndOpensTheOtherCamera() {
		Camera front = preview().getCamera();
		// Switching releases the front camera before opening the back one.
		activity.findViewById(R.id.btnSwitchCam).performClick();
		assertTrue(shadowOf(front).isReleased());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		// Reading the preview again gives the view that now holds the back camera, and its checks
		// show only one preview remains.
		CameraPreview back = preview();
		showSurface(back);
		// the back camera has a picture size equal to the preview size, which wins over 1600x900
		assertEquals(1280, back.getCamera().getParameters().getPictureSize().width);

		// A second click goes back to the front camera, and preview() again finds exactly one
		// view.
		activity.findViewById(R.id.btnSwitchCam).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		preview();
	}

	@Test
	public void backCameraPicturesAreOnlyTurnedToPortrait() {
		// correctOrientation depends on the camera in use, so the back camera is selected first.
		activity.findViewById(R.id.btnSwitchCam).performClick();
		Bitmap portrait = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		portrait.setPixel(0, 0, Color.RED);
		// A picture already taller than wide comes back unturned.
		assertEquals(Color.RED, activity.correctOrientation(portrait).getPixel(0, 0));
		Bitmap landscape = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		landscape.setPixel(0, 0, Color.RED);
		// A 3x2 picture comes back 2x3.
		Bitmap turned = activity.correctOrientation(landscape);
		assertEquals(2, turned.getWidth());
		// turned 90 degrees clockwise: the top left corner goes to the top right
		assertEquals(Color.RED, turned.getPixel(1, 0));
	}

	@Test
	public void captureCropsTheOvalRectangleIntoCropedImageAndOpensTheEditor() throws Exception {
		// a 640x480 landscape photo in four colours: turned 180 (front camera), turned to portrait
		// 480x640, wider than the screen, so scaled to its width 320x426
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		// Index q picks column q % 2 and row q / 2: red top left, green top right, blue bottom
		// left, yellow bottom right.
		for (int q = 0; q < 4; q++) {
			Paint paint = new Paint();
			paint.setColor(colours[q]);
			canvas.drawRect(q % 2 * 320, q / 2 * 240, q % 2 * 320 + 320, q / 2 * 240 + 240, paint);
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// JPEG at quality 95 shifts colours a little, which is why assertColour allows a
		// tolerance.
		photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		// The capture below yields these bytes as its picture, as the crop checks show.
		ShadowJpegCamera.setJpeg(jpeg.toByteArray());

		activity.findViewById(R.id.btnCapture).performClick();
		// During the capture the white overlay shows, and the switch and gallery buttons are
		// hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.makeWhite).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnSwitchCam).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnGallery).getVisibility());

		// The crop is read back from the app's private file named cropedImage.
		Bitmap crop = BitmapFactory.decodeStream(activity.openFileInput("cropedImage"));
		// 200x250 is the mask's size on screen, taken from the photo scaled to 320x426.
		assertEquals(200, crop.getWidth());
		assertEquals(250, crop.getHeight());
		// crop (i, j) is photo (639 - (j + 23) * 1.5, (i + 60) * 1.5)
		assertColour(Color.GREEN, crop.getPixel(50, 100));
		assertColour(Color.YELLOW, crop.getPixel(150, 100));
		assertColour(Color.RED, crop.getPixel(50, 220));
		assertColour(Color.BLUE, crop.getPixel(150, 220));

		// Once the crop is saved, the editor is started and this screen finishes.
		assertEquals(EditFQActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private static void assertColour(int expected, int actual) {
		// Compares each channel within 40 because of the JPEG round trip. The message gives the
		// actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}
}
