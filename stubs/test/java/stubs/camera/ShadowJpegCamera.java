// Stand-in for the camera device: Robolectric's shadow camera, except that takePicture hands the
// jpeg callback the JPEG bytes that a run or test gave through setJpeg (Robolectric's own hands
// over an empty array). Registered for every run in robolectric.properties.
package stubs.camera;

import android.hardware.Camera;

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
