// Stand-in for the image cropper library (not available here): only the crop result that
// CropActivity reads, with the cropped image's Uri (a()) and the crop's error (b()).
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImage {

	public static class ActivityResult {
		private final Uri uri;
		private final Exception error;

		public ActivityResult(Uri uri, Exception error) {
			this.uri = uri;
			this.error = error;
		}

		public Uri a() {
			return uri;
		}

		public Exception b() {
			return error;
		}
	}
}
