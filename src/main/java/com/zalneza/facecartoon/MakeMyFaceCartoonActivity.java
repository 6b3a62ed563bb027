/*
 * Only shows the activity_make_my_face_cartoon layout when it is created.
 */
package com.zalneza.facecartoon;

import android.app.Activity;
import android.os.Bundle;

public class MakeMyFaceCartoonActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_my_face_cartoon);
	}

}
