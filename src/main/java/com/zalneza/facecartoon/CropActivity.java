/*
 * Shows the crop layout for an image Uri passed as the intent's data, and forwards the cropper's
 * result to methods on the result object.
 */
package com.zalneza.facecartoon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.theartofdev.edmodo.cropper.CropImage;

public class CropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		// A start without an image Uri is refused.
		Uri uri = getIntent().getData();
		// Throws during onCreate when no Uri was supplied or it is Uri.EMPTY.
		if (uri == null || uri.equals(Uri.EMPTY)) {
			throw new IllegalArgumentException("Uri must be non null or empty");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 203: crop image request, 204: crop error result
		if (requestCode == 203) {
			// The result is read from the extra only when data is present.
			CropImage.ActivityResult result = data != null ? (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
			if (resultCode == Activity.RESULT_OK) {
				// On success a() runs on the result, on code 204 b(); other result codes are
				// ignored.
				result.a();
			} else if (resultCode == 204) {
				result.b();
			}
		}
	}

}
