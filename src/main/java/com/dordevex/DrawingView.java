/*
 * Shows an editable copy of a bitmap and lets touch strokes erase parts of it, with undo and redo.
 * setImage must run before the view is measured or drawn, because onMeasure and onDraw read the
 * bitmaps it creates. onTouch shifts each touch up by yOffset and passes it to touchStart,
 * touchMove and touchUp, which build strokes in the strokes list. undo and redo move the latest
 * stroke between that list and redoStack. onDraw rebuilds the overlay from the base copy plus
 * every listed stroke on each frame.
 */
package com.dordevex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * This view performs the actual painting of the image.
 * 1. Captures the touch events of user
 * 2. Draws on the image using the touch events
 * 3. Maintains a undo stack.
 */
public final class DrawingView extends View implements View.OnTouchListener {

	/**
	 * Mutable ARGB_8888 copy of the image given to setImage; it is repainted into the overlay at
	 * the start of every onDraw, so strokes never change it.
	 */
	private Bitmap baseBitmap;

	private static final String TAG = "check";
	/**
	 * Created without a bitmap; touchUp draws each finished path here, and onDraw never reads it.
	 */
	private Canvas strokeCanvas;

	/**
	 * Same size as the image. onDraw composes it from the base copy plus strokes, and
	 * getOverlayBitmap exposes it.
	 */
	private Bitmap overlayBitmap;

	// canvas for all strokes to be saved
	private Canvas overlayCanvas;

	// stack of all paintedPath object are kept in strokes
	private ArrayList<PaintedPath> strokes = new ArrayList<PaintedPath>();
	/**
	 * Strokes removed by undo, most recent last; redo takes from the end, so redo reverses undo
	 * order.
	 */
	private ArrayList<PaintedPath> redoStack = new ArrayList<PaintedPath>();

	// current paintedPath
	private Path currentPath;
	private Paint brushPaint;

	// to store the x,y location of touch
	private float lastX, lastY;
	/**
	 * Minimum move in pixels on either axis before touchMove extends the path; smaller jitter is
	 * dropped.
	 */
	private final float TOUCH_TOLERANCE = 4;

	private int defaultStrokeWidth = 10;
	private int strokeWidth = defaultStrokeWidth;

	/**
	 * Static, so the last measured DrawingView sets them for every instance.
	 */
	public static int viewWidth;
	public static int viewHeight;
	/**
	 * Read only in onDraw, where it turns on the cursor circle; touchStart does not check it.
	 */
	boolean erasing = false;

	boolean drawEnabled = true;

	private int paintAlpha = 255;
	boolean showCursor = true;
	/**
	 * Scaled in the constructor, e.g. 60 * 720 / 480 = 90 on a 720px-wide screen; onTouch
	 * subtracts it from every y.
	 */
	private int yOffset = 60;
	float touchX;
	float touchY;

	private Paint cursorPaint;
	private float cursorX, cursorY;

	Context context;
	int screenWidth, screenHeight;

	public DrawingView(final Context context) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnTouchListener(this);

		this.context = context;
		DisplayMetrics metrics = new DisplayMetrics();

		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// scale the touch offset relative to a 480px wide screen
		yOffset = (yOffset * screenWidth) / 480;

		brushPaint = new Paint();
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setColor(Color.BLACK);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		strokeCanvas = new Canvas();

		cursorPaint = new Paint();
		cursorPaint.setColor(Color.GREEN);

	}

	/**
	 * The incoming bitmap is copied, so later changes to it do not reach this view.
	 */
	public final void setImage(final Bitmap bitmap) {
		if (baseBitmap != null) {
			baseBitmap.recycle();
		}
		baseBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		overlayBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		overlayCanvas = new Canvas(overlayBitmap);
	}

	@Override
	protected final void onSizeChanged(final int w, final int h,
			final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		// Redrawing the base first wipes the previous frame's strokes, so undo takes effect on the
		// next draw.
		overlayCanvas.drawBitmap(baseBitmap, 0, 0, null);

		for (int i = 0; i < strokes.size(); i++) {
			overlayCanvas.drawPath(strokes.get(i).path, strokes.get(i).paint);
		}
		canvas.drawBitmap(overlayBitmap, 0, 0, null);

		// With no touch yet, cursor fields are both 0 and the circle is drawn at (50, 50). The
		// radius uses integer division: width 15 gives 7.
		if (erasing && showCursor) {
			if (cursorX == 0 && cursorY == 0) {
				canvas.drawCircle(50, 50, strokeWidth / 2, cursorPaint);
			} else {
				canvas.drawCircle(cursorX, cursorY, strokeWidth / 2,
						cursorPaint);
			}
		}
	}

	public final Bitmap getOverlayBitmap() {
		return overlayBitmap;
	}

	public final void undo() {
		Log.d(TAG, "onClickUndo()");
		if (strokes.size() > 0) {
			// Undoing an empty list does nothing, and no redraw is requested.
			redoStack.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public final void enableEraser() {
		erasing = true;
		Log.d(TAG, "setErase() true");
	}

	public final void redo() {
		Log.d(TAG, "onClickRedo()");
		if (redoStack.size() > 0) {
			strokes.add(redoStack.remove(redoStack.size() - 1));
			invalidate();
		}
	}

	/**
	 * Every stroke gets its own copy of brushPaint, so a later setStrokeWidth does not resize
	 * earlier strokes.
	 */
	private void touchStart(final float x, final float y) {
		// start a new erasing path
		if (drawEnabled) {
			currentPath = new Path();
			Paint paint = new Paint(brushPaint);
			paint.setStrokeWidth(strokeWidth);
			// SRC_OUT with a transparent colour leaves zero alpha wherever the stroke covers the
			// overlay, clearing those pixels to transparent.
			paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_OUT));

			paint.setColor(Color.TRANSPARENT);

			PaintedPath paintedPath = new PaintedPath(currentPath, paint);
			strokes.add(paintedPath);
			// A new stroke ends the redo history.
			redoStack.clear();

			currentPath.reset();

			currentPath.moveTo(x, y);
			lastX = x;
			lastY = y;
		}
	}

	private void touchMove(final float x, final float y) {
		if (drawEnabled) {
			final float dx = Math.abs(x - lastX);
			final float dy = Math.abs(y - lastY);

			// Example: last point (10,10), touch at (16,12): dx 6 reaches 4, so a curve is added
			// with control (10,10) ending at (13,11).
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				currentPath.quadTo(lastX, lastY, (x + lastX) / 2,
						(y + lastY) / 2);
				lastX = x;
				lastY = y;
			}
		}
	}

	private void touchUp() {
		if (drawEnabled) {
			// Ends the path at the last accepted point, not at the lift position.
			currentPath.lineTo(lastX, lastY);

			// draw the finished path on the stroke canvas
			strokeCanvas.drawPath(currentPath, brushPaint);
		}
	}

	public final void setStrokeWidth(final int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is always the image size, whatever the parent offers.
		setMeasuredDimension(baseBitmap.getWidth(), baseBitmap.getHeight());

		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();

	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		float x = event.getX();
		// Only y is shifted; x is used as reported.
		float y = event.getY() - yOffset;

		cursorX = x;
		cursorY = y;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStart(x, y);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			touchMove(x, y);
			// Stores the raw position, without the yOffset shift.
			touchX = event.getX();
			touchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:

			touchUp();
			break;
		// Other actions return without a redraw.
		default:
			return true;
		}
		invalidate();
		return true;
	}

}
