package com.zalneza.facecartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Test
	public void makeMyFaceCartoonShowsItsLayoutAndCropThrowsByItsOwnLine() {
		MakeMyFaceCartoonActivity screen = Robolectric.buildActivity(MakeMyFaceCartoonActivity.class).setup().get();
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());

		IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(CropActivity.class).setup());
		assertEquals("Uri must be non null or empty", thrown.getMessage());
	}
}
