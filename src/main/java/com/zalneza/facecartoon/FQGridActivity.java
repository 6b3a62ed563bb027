/*
 * Shows a grid of 46 design thumbnails and returns the chosen design's drawing data to the calling
 * screen. GridAdapter supplies the thumbnail views and also handles clicks, using six parallel
 * arrays indexed by grid position. A click packs a drawable id, two position values, a height and
 * a skin-color hex string into a result Intent, sets RESULT_OK and closes the screen.
 * FQMakerActivity reads these values back under the same keys.
 */
package com.zalneza.facecartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class FQGridActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_jobble_grid);

		GridView gridView = (GridView) findViewById(R.id.gridJobble);
		GridAdapter adapter = new GridAdapter(this);
		gridView.setAdapter(adapter);
		// One adapter object serves both as the grid's data source and as its click listener.
		gridView.setOnItemClickListener(adapter);

	}

	/**
	 * All six arrays hold 46 entries and share their index. Adding or removing a design means
	 * editing every array at the same position, because getCount follows thumbIds alone while
	 * onItemClick indexes all of them.
	 */
	final class GridAdapter extends BaseAdapter implements OnItemClickListener {
		/**
		 * These small images are what the grid shows, and this array's length sets the item count.
		 */
		private int[] thumbIds = { R.drawable.thumb_jobble_1, R.drawable.thumb_jobble_2, R.drawable.thumb_jobble_3, R.drawable.thumb_jobble_4,
				R.drawable.thumb_jobble_5, R.drawable.thumb_jobble_6, R.drawable.thumb_jobble_7, R.drawable.thumb_jobble_8, R.drawable.thumb_jobble_9,
				R.drawable.thumb_jobble_10, R.drawable.thumb_jobble_11, R.drawable.thumb_jobble_12, R.drawable.thumb_jobble_13, R.drawable.thumb_jobble_14,
				R.drawable.thumb_jobble_15, R.drawable.thumb_jobble_16, R.drawable.thumb_jobble_17, R.drawable.thumb_jobble_18, R.drawable.thumb_jobble_19,
				R.drawable.thumb_jobble_20, R.drawable.thumb_jobble_21, R.drawable.thumb_jobble_22, R.drawable.thumb_jobble_23, R.drawable.thumb_jobble_24,
				R.drawable.thumb_jobble_25, R.drawable.thumb_jobble_26, R.drawable.thumb_jobble_27, R.drawable.thumb_jobble_28, R.drawable.thumb_jobble_29,
				R.drawable.thumb_jobble_30, R.drawable.thumb_jobble_31, R.drawable.thumb_jobble_32, R.drawable.thumb_jobble_33, R.drawable.thumb_jobble_34,
				R.drawable.thumb_jobble_35, R.drawable.thumb_jobble_36, R.drawable.thumb_jobble_37, R.drawable.thumb_jobble_38, R.drawable.thumb_jobble_39,
				R.drawable.thumb_jobble_40, R.drawable.thumb_jobble_41, R.drawable.thumb_jobble_42, R.drawable.thumb_jobble_43, R.drawable.thumb_jobble_44,
				R.drawable.thumb_jobble_45, R.drawable.thumb_jobble_46 };

		/**
		 * The full drawable returned for each grid position; position 0 returns jobble_1.
		 */
		private int[] bobbleIds = { R.drawable.jobble_1, R.drawable.jobble_2, R.drawable.jobble_3, R.drawable.jobble_4, R.drawable.jobble_5,
				R.drawable.jobble_6, R.drawable.jobble_7, R.drawable.jobble_8, R.drawable.jobble_9, R.drawable.jobble_10, R.drawable.jobble_11,
				R.drawable.jobble_12, R.drawable.jobble_13, R.drawable.jobble_14, R.drawable.jobble_15, R.drawable.jobble_16, R.drawable.jobble_17,
				R.drawable.jobble_18, R.drawable.jobble_19, R.drawable.jobble_20, R.drawable.jobble_21, R.drawable.jobble_22, R.drawable.jobble_23,
				R.drawable.jobble_24, R.drawable.jobble_25, R.drawable.jobble_26, R.drawable.jobble_27, R.drawable.jobble_28, R.drawable.jobble_29,
				R.drawable.jobble_30, R.drawable.jobble_31, R.drawable.jobble_32, R.drawable.jobble_33, R.drawable.jobble_34, R.drawable.jobble_35,
				R.drawable.jobble_36, R.drawable.jobble_37, R.drawable.jobble_38, R.drawable.jobble_39, R.drawable.jobble_40, R.drawable.jobble_41,
				R.drawable.jobble_42, R.drawable.jobble_43, R.drawable.jobble_44, R.drawable.jobble_45, R.drawable.jobble_46 };

		/**
		 * Together with positionYs, heights and skinColors, this gives the values sent back per
		 * position. For position 0 they are 73, 11, 264 and "#ebc09d".
		 */
		private int[] positionXs = { 73, 120, 66, 89, 34, 38, 110, 103, 79, 114, 85, 46, 89, 104, 43, 44, 43, 44, 57, 52, 41, 33, 65, 66, 37, 58, 52, 28,
				51, 39, 64, 46, 48, 45, 45, 35, 43, 60, 42, 59, 80, 124, 48, 40, 44, 94 };
		private int[] positionYs = { 11, 12, 11, 49, 18, 41, 25, 24, 15, 5, 22, 7, 19, 51, 8, 9, 4, 4, 7, 4, 12, 5, 42, 3, 11, 7, 10, 8, 7, 21, 6, 7, 40, 7,
				15, 7, 6, 10, 10, 6, 24, 40, 118, 63, 5, 13 };
		private int[] heights = { 264, 238, 229, 249, 208, 234, 206, 144, 210, 213, 180, 235, 194, 209, 223, 199, 213, 197, 223, 225, 196, 224, 211, 197, 216,
				224, 216, 227, 213, 214, 239, 203, 253, 219, 171, 227, 207, 192, 219, 219, 200, 207, 246, 235, 211, 230 };

		/**
		 * FQMakerActivity feeds these strings to Color.parseColor, so each must stay a "#rrggbb"
		 * string or parsing throws IllegalArgumentException.
		 */
		private String[] skinColors = { "#ebc09d", "#efb47f", "#f7a377", "#ddb99e", "#ffc68d", "#e3b790", "#e9c8b5", "#e3bbbc", "#f1be9d", "#f6ca94",
				"#e3baa6", "#efb17e", "#e4bba9", "#fad3b0", "#f1a172", "#f49d6f", "#f0d0b3", "#fcb588", "#fdd59e", "#e9a96e", "#f1bb93", "#ecc09d",
				"#f2d4b9", "#dab17d", "#e7b59d", "#f9d79e", "#ecc4a3", "#f1b488", "#e9aa79", "#e1cab0", "#ffc38c", "#fab184", "#f5c18f", "#f9c78b", "#edb9a1",
				"#eead78", "#f7a376", "#eabeb1", "#f7b58e", "#eda675", "#dfac86", "#eec8a6", "#e6c2a7", "#ecc8af", "#f0b586", "#efc3ad" };

		/**
		 * Used only to create the thumbnail ImageViews.
		 */
		private Context context;

		public GridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return thumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Clicks use the position alone, so nothing in the shown code reads getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because this adapter only ever creates ImageViews. A recycled view
			// just gets the new thumbnail.
			ImageView imageView = (ImageView) convertView;

			if (imageView == null) {
				imageView = new ImageView(context);
			}

			imageView.setImageResource(thumbIds[position]);

			return imageView;

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent();
			// These keys must match the ones FQMakerActivity.onActivityResult reads.
			intent.putExtra("BOBBLE_ID", bobbleIds[position]);
			intent.putExtra("BOBBLE_POSITION_X", positionXs[position]);
			intent.putExtra("BOBBLE_POSITION_Y", positionYs[position]);
			intent.putExtra("JOBBLE_HEIGHT_FOR_HDPI", heights[position]);
			intent.putExtra("JOBBLE_SKIN_COLOR", skinColors[position]);
			// The result is set before finish so the calling screen receives it.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}
}
