// Stand-in for the camera device: Robolectric's shadow camera, except that takePicture hands the
// jpeg callback the JPEG bytes that a run or test gave through setJpeg (Robolectric's own hands
// over an empty array), and setPreviewDisplay fails with an IOException, as with a lost surface,
// while a test has asked for that through setDisplayFails. Registered for every run in
// robolectric.properties.
package stubs.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

	private static byte[] jpeg = new byte[0];

	@RealObject
	private Camera camera;

	public static void setJpeg(byte[] bytes) {
		jpeg = bytes;
	}

	private static boolean displayFails;

	public static void setDisplayFails(boolean fails) {
		displayFails = fails;
	}

	@Implementation
	@Override
	protected void setPreviewDisplay(SurfaceHolder holder) {
		if (displayFails) {
			ShadowJpegCamera.<RuntimeException>sneakyThrow(new IOException("surface lost"));
		}
		super.setPreviewDisplay(holder);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable error) throws T {
		throw (T) error;
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpegCallback != null) {
			jpegCallback.onPictureTaken(jpeg, camera);
		}
	}
}
