/*
 * Checks the editor screen. It loads cropedImage and turns it into a sketch cut to an oval and
 * filled with the body colour, and strokes erase parts of that sketch with undo and redo. On Done
 * it saves the sketch cropped to its content, lists it in jobblePreferences and opens the maker.
 * openEditor writes a face-like capture before building the activity, since the activity reads the
 * file during setup. sketch draws the whole window first, because the erased overlay only exists
 * once the view has been drawn. The last tests call recolorSketch and cropTransparent directly.
 */
package com.zalneza.facecartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dordevex.BitmapFilters;
import com.dordevex.DrawingView;
import com.dordevex.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditFQActivityTest {

	private EditFQActivity activity;
	/**
	 * The sample body colour, read again on each openEditor, which the skin areas of the sketch
	 * are filled with.
	 */
	private int body;

	/** A face-like capture as the camera screen writes it, then the editor opened on it. */
	private DrawingView openEditor() {
		// 200x250 matches the crop the camera screen saves.
		Bitmap face = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
		face.eraseColor(0xFFF0D2B4);
		Canvas canvas = new Canvas(face);
		Paint dark = new Paint();
		dark.setColor(0xFF282828);
		// Two dark squares at eye height and a bar for a mouth, which must come out black in the
		// sketch.
		canvas.drawRect(70, 100, 78, 108, dark);
		canvas.drawRect(122, 100, 130, 108, dark);
		canvas.drawRect(80, 180, 120, 186, dark);
		dark.setStyle(Paint.Style.STROKE);
		dark.setStrokeWidth(3);
		// A dark oval outline 15 px inside the edges; the sketch's rows are cleared up to it.
		canvas.drawOval(new RectF(15, 15, 185, 235), dark);
		// Saved under cropedImage before the activity is built, since setup reads the file.
		ImageUtils.saveBitmap(face, "cropedImage", RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(EditFQActivity.class).setup().get();
		body = activity.getResources().getColor(R.color.sample_body_color);
		// The drawing view is the first child that the activity adds to painting_layout.
		return (DrawingView) ((ViewGroup) activity.findViewById(R.id.painting_layout)).getChildAt(0);
	}

	/** Draws the screen as Android does, which composes the erased sketch, and returns that. */
	private Bitmap sketch(DrawingView view) {
		// The bitmap from screen is dropped; only the drawing's effect on the overlay is kept.
		LaunchApp.screen(activity);
		return view.getOverlayBitmap();
	}

	private static void stroke(View view, float fromX, float toX, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Moves go every 20 px while not past toX. For example, 60 to 140 gives moves at 80, 100,
		// 120 and 140, then the up event at 140.
		for (float x = fromX + 20; x <= toX; x += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void captureBecomesAnOvalSketchInTheBodyColour() {
		Bitmap sketch = sketch(openEditor());
		assertEquals(200, sketch.getWidth());
		assertEquals(250, sketch.getHeight());
		// The eye square at 70 to 77 and the mouth rows 180 to 185 come out black.
		assertEquals(Color.BLACK, sketch.getPixel(74, 104));
		assertEquals(Color.BLACK, sketch.getPixel(100, 183));
		// Row 16 lies on the 3 px outline drawn along 15.
		assertEquals(Color.BLACK, sketch.getPixel(100, 16));
		assertEquals(body, sketch.getPixel(100, 150));
		assertEquals(body, sketch.getPixel(40, 125));
		// outside the oval, and the rows' ends up to the outline, are cleared
		assertEquals(Color.TRANSPARENT, sketch.getPixel(2, 2));
		// x 8 lies left of the outline at 15 on the middle row, and 192 lies right of it at 185.
		assertEquals(Color.TRANSPARENT, sketch.getPixel(8, 125));
		assertEquals(Color.TRANSPARENT, sketch.getPixel(192, 125));
	}

	@Test
	public void recolorKeepsNearWhiteAndBlackAsBodyAndInksTheRest() {
		Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, Color.rgb(239, 239, 239));
		bitmap.setPixel(1, 0, Color.BLACK);
		bitmap.setPixel(2, 0, Color.rgb(238, 250, 250));
		Context context = RuntimeEnvironment.getApplication();
		BitmapFilters.recolorSketch(bitmap, context);
		int body = context.getResources().getColor(R.color.sample_body_color);
		// 239 in every channel counts as near white and becomes the body colour, and so does
		// black.
		assertEquals(body, bitmap.getPixel(0, 0));
		assertEquals(body, bitmap.getPixel(1, 0));
		// With red at 238, the third pixel falls outside near white and is inked black.
		assertEquals(Color.BLACK, bitmap.getPixel(2, 0));
	}

	@Test
	public void withoutACaptureTheEditorOpensWithoutADrawing() {
		// No cropedImage is written here, so the activity adds no drawing view.
		activity = Robolectric.buildActivity(EditFQActivity.class).setup().get();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.painting_layout)).getChildCount());
	}

	@Test
	public void strokesEraseAboveTheFingerAndUndoRedoMoveThem() {
		DrawingView view = openEditor();
		// Undo is clicked before any stroke; the sketch checks that follow show it changes
		// nothing.
		activity.findViewById(R.id.btnUndo).performClick();
		// the touch is shifted up by 60 * 320 / 480 = 40
		stroke(view, 60, 140, 160);
		// A stroke along row 160 therefore erases row 120, while rows 160 and 130 keep the body
		// colour.
		assertEquals(Color.TRANSPARENT, sketch(view).getPixel(100, 120));
		assertEquals(body, sketch(view).getPixel(100, 160));
		assertEquals(body, sketch(view).getPixel(100, 130));

		// Undo restores the erased row, and redo removes it again.
		activity.findViewById(R.id.btnUndo).performClick();
		assertEquals(body, sketch(view).getPixel(100, 120));
		activity.findViewById(R.id.btnRedo).performClick();
		assertEquals(Color.TRANSPARENT, sketch(view).getPixel(100, 120));
	}

	@Test
	public void eraserButtonTogglesTheSeekbarWhichSetsTheStrokeWidth() {
		DrawingView view = openEditor();
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.rubberSizeSeekbar);
		// Each click toggles the size seek bar: shown, then hidden, then shown again for the next
		// step.
		activity.findViewById(R.id.btnEraser).performClick();
		assertTrue(seekBar.isShown());
		activity.findViewById(R.id.btnEraser).performClick();
		assertFalse(seekBar.isShown());
		activity.findViewById(R.id.btnEraser).performClick();

		// 30 plus the 320 px screen's offset, -4: a width of 26
		seekBar.setProgress(30);
		stroke(view, 60, 140, 160);
		Bitmap sketch = sketch(view);
		// Half of 26 is 13, so row 132 lies within the stroke around row 120 and is cleared, while
		// row 136 is not.
		assertEquals(Color.TRANSPARENT, sketch.getPixel(100, 132));
		assertEquals(body, sketch.getPixel(100, 136));
		// Undo hides the seek bar, and so does redo even after the eraser button has shown it
		// again.
		activity.findViewById(R.id.btnUndo).performClick();
		assertFalse(seekBar.isShown());
		activity.findViewById(R.id.btnEraser).performClick();
		activity.findViewById(R.id.btnRedo).performClick();
		assertFalse(seekBar.isShown());
	}

	@Test
	public void helpOpensADialogThatItsCancelCloses() {
		openEditor();
		activity.findViewById(R.id.btnHelp).performClick();
		// The shadow keeps the latest dialog shown, so the test can click inside it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void retakeReturnsToTheCamera() {
		openEditor();
		activity.findViewById(R.id.btnRetake).performClick();
		assertEquals(CameraPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void doneSavesTheCroppedFaceAndOpensTheMaker() throws Exception {
		DrawingView view = openEditor();
		// Drawing first makes the erased sketch exist before Done saves it.
		sketch(view);
		activity.findViewById(R.id.btnDone).performClick();

		SharedPreferences prefs = activity.getSharedPreferences("jobblePreferences", 0);
		// A first face is stored as face_0, with the count at 1.
		assertEquals(1, prefs.getInt("numberOfFaces", 0));
		String name = prefs.getString("face_0", "");
		// The same name is passed to the maker below.
		assertTrue(name, name.matches("face_\\d{8}T\\d{6}"));
		Intent maker = shadowOf(activity).getNextStartedActivity();
		assertEquals(FQMakerActivity.class.getName(), maker.getComponent().getClassName());
		assertEquals(name, maker.getStringExtra("pathOfLocalFace"));
		assertTrue(activity.isFinishing());

		// the saved face is cropped to its content: each edge row and column holds some
		Bitmap face = BitmapFactory.decodeStream(activity.openFileInput(name));
		int w = face.getWidth(), h = face.getHeight();
		assertTrue(w < 200 && h < 250);
		// OR-ing an edge's pixels gives 0 only if the whole edge is fully transparent, so four
		// non-zero results prove the crop is tight.
		int[] edges = new int[4];
		for (int x = 0; x < w; x++) {
			edges[0] |= face.getPixel(x, 0);
			edges[1] |= face.getPixel(x, h - 1);
		}
		for (int y = 0; y < h; y++) {
			edges[2] |= face.getPixel(0, y);
			edges[3] |= face.getPixel(w - 1, y);
		}
		for (int edge : edges) {
			assertNotEquals(0, edge);
		}
	}

	@Test
	public void aSixthFaceDropsTheOldest() {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("jobblePreferences", 0).edit();
		// Fills all five slots with placeholder names before the editor saves.
		for (int i = 0; i < 5; i++) {
			editor.putString("face_" + i, "old" + i);
		}
		editor.putInt("numberOfFaces", 5).commit();
		sketch(openEditor());
		activity.findViewById(R.id.btnDone).performClick();

		SharedPreferences prefs = activity.getSharedPreferences("jobblePreferences", 0);
		// The count stays at 5. old1 to old4 move down to face_0 to face_3 and the new face takes
		// face_4, so old0 is dropped.
		assertEquals(5, prefs.getInt("numberOfFaces", 0));
		for (int i = 0; i < 4; i++) {
			assertEquals("old" + (i + 1), prefs.getString("face_" + i, ""));
		}
		assertEquals(shadowOf(activity).getNextStartedActivity().getStringExtra("pathOfLocalFace"), prefs.getString("face_4", ""));
	}

	@Test
	public void cropTransparentKeepsExactlyTheContentBounds() {
		Bitmap bitmap = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(1, 2, Color.RED);
		bitmap.setPixel(3, 1, Color.BLUE);
		// Content at (1, 2) and (3, 1) spans columns 1 to 3 and rows 1 to 2, a 3x2 crop with blue
		// at (2, 0) and red at (0, 1).
		Bitmap crop = ImageUtils.cropTransparent(bitmap);
		assertEquals(3, crop.getWidth());
		assertEquals(2, crop.getHeight());
		assertEquals(Color.BLUE, crop.getPixel(2, 0));
		assertEquals(Color.RED, crop.getPixel(0, 1));

		Bitmap single = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		single.setPixel(3, 3, Color.RED);
		// A single pixel in the corner still gives a crop 1 pixel wide, so the last row and column
		// are included.
		assertEquals(1, ImageUtils.cropTransparent(single).getWidth());
	}
}
