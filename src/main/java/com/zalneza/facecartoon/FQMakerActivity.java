/*
 * Places the saved face over a design and saves or shares the picture. onCreate loads the file
 * named by the "pathOfLocalFace" extra, shrinks it to a third of its size and shows it as the top
 * image of an ImageOverlayView over a default drawable. The design button opens FQGridActivity for
 * a result. onActivityResult repaints the face with the returned skin color and lays out the
 * returned design. Save and share both go through ImageSaver, and AdHelper loads the banner and
 * interstitial ads.
 */
package com.zalneza.facecartoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordevex.AdHelper;
import com.dordevex.ImageOverlayView;
import com.dordevex.ImageSaver;

import java.io.FileInputStream;

public class FQMakerActivity extends Activity {

	/**
	 * The same code is checked in onActivityResult to recognize the grid's reply.
	 */
	private final int jobbleRequestCode = 120;
	/**
	 * Static, so it is shared by every instance and outlives this screen. onActivityResult edits
	 * its pixels in place.
	 */
	public static Bitmap faceBitmap = null;
	private ImageOverlayView bobbleView;
	private AdHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_make_jobble);
		helper = new AdHelper(this);
		AdHelper.loadBanner(this);
		helper.loadInterstitial();
		try {

			FileInputStream fis = openFileInput(getIntent().getStringExtra("pathOfLocalFace"));
			faceBitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			// Integer division: a 600×450 face becomes 200×150, and false turns off filtering
			// while scaling.
			faceBitmap = Bitmap.createScaledBitmap(faceBitmap, (faceBitmap.getWidth() / 3), faceBitmap.getHeight() / 3, false);
			bobbleView = new ImageOverlayView(this);
			bobbleView.setTopBitmap(faceBitmap);
			// The default drawable gets 4 and 199 in the same argument slots that later receive
			// BOBBLE_POSITION_Y and JOBBLE_HEIGHT_FOR_HDPI.
			bobbleView.layoutBitmaps(BitmapFactory.decodeResource(getResources(), R.drawable.boy), 4, 199);
			((RelativeLayout) findViewById(R.id.rootLayout)).addView(bobbleView);

		} catch (Exception e) {
			// Without its face the screen cannot work.
			Toast.makeText(this, "Some problem occured,please try again", Toast.LENGTH_LONG).show();
			finish();
		}

		findViewById(R.id.btnJobbles).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(FQMakerActivity.this, FQGridActivity.class);
				startActivityForResult(i, jobbleRequestCode);

			}
		});

		findViewById(R.id.btnSave).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ImageSaver imageSaver = new ImageSaver();
				imageSaver.saveImage(FQMakerActivity.this);
				// After a save the interstitial is shown, then another one is requested.
				helper.showInterstitial();
				helper.loadInterstitial();
			}
		});

		findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageSaver imageSaver = new ImageSaver();
				Uri savedImageUri = imageSaver.saveImage(FQMakerActivity.this);

				// A null Uri from saveImage is treated as a failed save.
				if (null != savedImageUri) {

					String shareUrlMessage = "Hi,I created this cool cartoon jobble " + getString(R.string.app_name)
							+ "\n\nYou can also download it from here \n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Awesome Pic using " + getString(R.string.app_name));
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrlMessage);
					shareIntent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
					shareIntent.setType("image/jpeg");
					// Grants the receiving app read access to the saved image's Uri.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					startActivity(Intent.createChooser(shareIntent, "send via"));

				} else {
					Toast.makeText(FQMakerActivity.this, "Some problem occured,please try again", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Back from the grid does not return RESULT_OK, so the face and the design stay as they
		// are.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == jobbleRequestCode) {

				// Parses the "#rrggbb" string sent by FQGridActivity.
				int color = Color.parseColor(intent.getStringExtra("JOBBLE_SKIN_COLOR"));

				// paint every pixel of the face in the skin color, except black and transparent ones
				// The match is exact. Only opaque pure black and fully transparent pixels are
				// kept; near-black and half-transparent pixels become the opaque skin color. Black
				// pixels survive repeated picks, so outlines persist.
				for (int i = 0; i < faceBitmap.getWidth(); i++)
					for (int j = 0; j < faceBitmap.getHeight(); j++) {

						// Goes through every pixel one call at a time; for example, a 200×150 face
						// takes 30000 getPixel calls.
						int p = faceBitmap.getPixel(i, j);
						if (p != Color.BLACK && p != Color.TRANSPARENT) {
							faceBitmap.setPixel(i, j, color);
						}
					}

				// Sets the edited bitmap on the view again after the in-place pixel changes.
				bobbleView.setTopBitmap(faceBitmap);
				Bitmap bobble = BitmapFactory.decodeResource(getResources(), intent.getExtras().getInt("BOBBLE_ID"));
				// the x position is read but not passed on
				intent.getExtras().getInt("BOBBLE_POSITION_X");
				// The second and third arguments take the returned Y position and height.
				bobbleView.layoutBitmaps(bobble, intent.getExtras().getInt("BOBBLE_POSITION_Y"), intent.getExtras().getInt("JOBBLE_HEIGHT_FOR_HDPI"));
				bobbleView.invalidate();

			}
		}
	}

}
