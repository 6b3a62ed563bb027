/*
 * Shows the saved faces as a horizontal gallery of thumbnails and starts other screens from it.
 * The add button opens CameraPreviewActivity. Each time the activity resumes, a new adapter
 * rereads a face count and per-index file names from private preferences and lists them newest
 * first. Each file is decoded from app-private storage into a square thumbnail one fifth of the
 * display wide. Tapping a thumbnail passes its file name to FQMakerActivity.
 */
package com.zalneza.facecartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.InputStream;

public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		findViewById(R.id.btnAddFace).setOnClickListener(new View.OnClickListener()
		{
			  @Override
			  public final void onClick(final View v)
			  {
			    final Intent addFaceIntent = new Intent(LauncherActivity.this, CameraPreviewActivity.class);
			    LauncherActivity.this.startActivity(addFaceIntent);
			  }
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The adapter is rebuilt here rather than in onCreate, so faces stored while another
		// activity was in front show up on return.
		Gallery galleryFaces = (Gallery)findViewById(R.id.galleryFaces);
		FaceGalleryAdapter faceGalleryAdapter = new FaceGalleryAdapter();
		galleryFaces.setAdapter(faceGalleryAdapter);
		galleryFaces.setOnItemClickListener(faceGalleryAdapter);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) galleryFaces.getLayoutParams();
		// Shift the gallery left by half the screen plus half a thumbnail so items line up from the left edge
		layoutParams.setMargins(-(outMetrics.widthPixels / 2 + width / 5 /2), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
		
	}
	
	final class FaceGalleryAdapter extends BaseAdapter implements OnItemClickListener
	{

		private final int displayWidth;
		String[] facePaths;

		FaceGalleryAdapter()
		{
			displayWidth = getWindowManager().getDefaultDisplay().getWidth();
			SharedPreferences sharedPreferences = getSharedPreferences("jobblePreferences", Context.MODE_PRIVATE);
			int numberOfFaces = sharedPreferences.getInt("numberOfFaces", 0);
			facePaths = new String[numberOfFaces];
			for (int i = 0; i < numberOfFaces; i++)
		    {
		      // Keys are read in reverse, so with three faces i=0 reads face_2 and i=2 reads
		      // face_0, putting the highest-numbered face first; a missing key yields an empty
		      // path.
		      facePaths[i] = sharedPreferences.getString("face_" + (numberOfFaces - 1 - i), "");
		    }
		}
		
		@Override
		public final int getCount()
		{
			// The empty-state view is toggled here, so it is updated whenever the gallery asks for
			// the count, including after each adapter rebuild.
			if (facePaths.length == 0)
			{
			  findViewById(R.id.noFaceYet).setVisibility(View.VISIBLE);
			}
			else
			{
			  findViewById(R.id.noFaceYet).setVisibility(View.GONE);
			}
			return facePaths.length;
		}

		@Override
		public final Object getItem(final int position)
		{
		    // The item and id are unused, because clicks use the position directly.
		    return null;
		}

		@Override
		public final long getItemId(final int position)
		{
		    return 0;
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent)
		{
		    final ImageView imageView = new ImageView(LauncherActivity.this);

		    // An empty path gives a blank ImageView instead of a file lookup.
		    if (!facePaths[position].equals(""))
		    {
		      // If opening or decoding throws, the exception is caught and the ImageView is
		      // returned with no image.
		      try
		      {
		    	final InputStream bitmapStream = openFileInput(facePaths[position]);
		        final Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
		        bitmapStream.close();
		        final int thumbHeight = displayWidth / 5;
		        final int thumbWidth = displayWidth / 5;
		        final Matrix resize = new Matrix();
		        // CENTER keeps the aspect ratio: with displayWidth 720 the box is 144x144, so a
		        // 640x480 face scales by 0.225 to 144x108.
		        resize.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, thumbWidth, thumbHeight), Matrix.ScaleToFit.CENTER);
		        final Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), resize, true);
		        imageView.setImageBitmap(resizedBitmap);
		      }
		      catch (final Exception exception)
		      {
		      }
		    }
		    return imageView;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final Intent mainIntent = new Intent(LauncherActivity.this, FQMakerActivity.class);
            // The position indexes the same newest-first array that getView used.
            mainIntent.putExtra("pathOfLocalFace", facePaths[position]);
            LauncherActivity.this.startActivity(mainIntent);
		}
		
	}

}
