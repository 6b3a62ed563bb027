/*
 * Checks that MakeMyFaceCartoonActivity and CropActivity each put one layout into the content
 * view. It also checks that CropActivity opened without a data Uri throws during setup with the
 * given message.
 */
package com.zalneza.facecartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Test
	public void makeMyFaceCartoonAndCropShowTheirLayoutsAndCropNeedsAUri() {
		MakeMyFaceCartoonActivity screen = Robolectric.buildActivity(MakeMyFaceCartoonActivity.class).setup().get();
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		// CropActivity reads a data Uri from its intent, so one is given here.
		Intent image = new Intent().setData(Uri.parse("file:///face.png"));
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, image).setup().get();
		assertEquals(1, ((ViewGroup) crop.findViewById(android.R.id.content)).getChildCount());

		// assertThrows catches the exception from setup, so its message can be compared.
		IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(CropActivity.class).setup());
		assertEquals("Uri must be non null or empty", thrown.getMessage());
	}
}
