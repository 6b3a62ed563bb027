/*
 * Draws two bitmaps stacked vertically and centred on the screen, with the bottom one raised so
 * that it overlaps the top one. The screen size is read once from the default display, so the
 * context must be an Activity. setTopBitmap must be called before layoutBitmaps, which reads the
 * top bitmap's size. layoutBitmaps must run before the first draw, because onDraw uses both
 * bitmaps and both points.
 */
package com.dordevex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

public final class ImageOverlayView extends View {

  private Context context;
  private Bitmap topBitmap;
  private Bitmap bottomBitmap;
  private Point topPoint;
  private Point bottomPoint;
  private final int screenWidth;
  private final int screenHeight;

  public ImageOverlayView(Context context) {
    super(context);
    this.context = context;

    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
    screenWidth = display.getWidth();
    screenHeight = display.getHeight();
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawBitmap(bottomBitmap, bottomPoint.x, bottomPoint.y, null);
    canvas.drawBitmap(topBitmap, topPoint.x, topPoint.y, null);
  }

  public final void setTopBitmap(Bitmap bitmap) {
    this.topBitmap = bitmap;
  }

  public final void layoutBitmaps(Bitmap bottomBitmap, int positionY, int hdpiHeight) {
    this.bottomBitmap = bottomBitmap;
    // Example: bottom height 400 with position Y 50 of an hdpi height 200 gives 100. The bottom
    // bitmap is moved up by this much so it overlaps the top one.
    int overlap = bottomBitmap.getHeight() * positionY / hdpiHeight;
    // For example, on a 1000-pixel-tall screen with a 300-tall top and a 400-tall bottom, topPad
    // is 150. With an overlap of 100, the bottom bitmap starts at 150 + 300 - 100 = 350.
    int topPad = (screenHeight - (topBitmap.getHeight() + bottomBitmap.getHeight())) / 2;
    topPoint = new Point((screenWidth - topBitmap.getWidth()) / 2, topPad);
    bottomPoint = new Point((screenWidth - bottomBitmap.getWidth()) / 2,
            topPad + topBitmap.getHeight() - overlap);
  }
}
