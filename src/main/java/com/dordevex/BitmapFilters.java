/*
 * Provides static pixel filters that work on Android bitmaps. gaussianBlur applies a radius-5
 * stack blur, first along rows and then along columns, and returns a blurred copy. dodgeBlend
 * colour-dodges one bitmap's channels by another's and returns a new opaque bitmap. recolorSketch
 * and trimBorderLines instead rewrite the bitmap they are given, so it must be mutable, and they
 * return that same instance. These two treat only exact opaque Color.BLACK as line pixels.
 */
package com.dordevex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.zalneza.facecartoon.R;

import java.nio.IntBuffer;

public final class BitmapFilters {

  /**
   * A pixel with every channel above 238 counts as background and becomes the resource colour, and
   * so does exact opaque black. Everything else turns black. For example, (240, 250, 245) becomes
   * the resource colour, (100, 100, 100) becomes black, and fully transparent black is not equal
   * to Color.BLACK, so it also becomes black.
   */
  public static Bitmap recolorSketch(Bitmap canvasBitmap, Context context) {
    int newColor = context.getResources().getColor(R.color.sample_body_color);

    for (int x = 0; x < canvasBitmap.getWidth(); x++) {
      for (int y = 0; y < canvasBitmap.getHeight(); y++) {
        int c = canvasBitmap.getPixel(x, y);
        int redValue = Color.red(c);
        int blueValue = Color.blue(c);
        int greenValue = Color.green(c);
        if (redValue > 238 && greenValue > 238 && blueValue > 238) {//bg
          canvasBitmap.setPixel(x, y, newColor);
        } else if (c == Color.BLACK) {// line
          canvasBitmap.setPixel(x, y, newColor);
        } else {
          canvasBitmap.setPixel(x, y, Color.BLACK);
        }
      }
    }
    return canvasBitmap;
  }

  public static Bitmap gaussianBlur(Bitmap originalBitmap) {
    // The blur works on a copy, so the input bitmap is never changed.
    Bitmap output = originalBitmap.copy(originalBitmap.getConfig(), true);

    int width = output.getWidth();
    int height = output.getHeight();
    int[] pix = new int[width * height];
    Log.e("pix", width + " " + height + " " + pix.length);
    output.getPixels(pix, 0, width, 0, 0, width, height);

    int wm = width - 1;
    int hm = height - 1;
    int wh = width * height;
    // Weights run 1..6..1 across the 11 taps, and they sum to 36. dv turns a weighted sum back
    // into an average; for example, a flat channel of 200 gives 7200, and 7200/36 = 200.
    int div = 36;

    int r[] = new int[wh];
    int g[] = new int[wh];
    int b[] = new int[wh];
    int rsum, gsum, bsum, x, y, i, p, yi, yw;
    int vmin[] = new int[Math.max(width, height)];

    int dv[] = new int[256 * div];
    for (i = 0; i < 256 * div; i++) {
      dv[i] = (i / div);
    }

    // A ring buffer of the 11 pixels in the current window, with one RGB triple per tap.
    int[][] kernel = new int[11][3];

    yw = yi = 0;
    
    for (y = 0; y < height; y++) {
      rsum = gsum = bsum = 0;
      int left_r = 0;
      int left_g = 0;
      int left_b = 0;
      int right_r = 0;
      int right_g = 0;
      int right_b = 0;
      
      // Fills the window for the start of the row. Taps left of column 0 repeat pixel 0, and taps
      // past the last column repeat the last one. left_* sums the centre tap and the five taps
      // before it; right_* sums the five taps after it.
      for (i = -5; i <= 5; i++) {
        p = pix[yi + Math.min(wm, Math.max(i, 0))];
        int[] sir = kernel[i + 5];
        sir[0] = (p & 0xff0000) >> 16;
        sir[1] = (p & 0x00ff00) >> 8;
        sir[2] = (p & 0x0000ff);
        int rbs = 6 - Math.abs(i);
        rsum += sir[0] * rbs;
        gsum += sir[1] * rbs;
        bsum += sir[2] * rbs;
        if (i > 0) {
          right_r += sir[0];
          right_g += sir[1];
          right_b += sir[2];
        } else {
          left_r += sir[0];
          left_g += sir[1];
          left_b += sir[2];
        }
      }
      
      int stackpointer = 5;
      for (x = 0; x < width; x++) {
        r[yi] = dv[rsum];
        g[yi] = dv[gsum];
        b[yi] = dv[bsum];

        // Sliding one step: subtracting the left sum lowers each left tap's weight by one, and the
        // oldest tap then leaves the window. The incoming tap enters the right sum, and the right
        // sum is added, raising each right tap's weight by one.
        rsum -= left_r;
        gsum -= left_g;
        bsum -= left_b;

        int[] sir = kernel[(stackpointer - 5 + 11) % 11];

        left_r -= sir[0];
        left_g -= sir[1];
        left_b -= sir[2];

        if (y == 0) {
          // The clamped index of the incoming column depends only on x, so it is computed on the
          // first row and reused for every other row.
          vmin[x] = Math.min(x + 5 + 1, wm);
        }
        p = pix[yw + vmin[x]];

        sir[0] = (p & 0xff0000) >> 16;
        sir[1] = (p & 0x00ff00) >> 8;
        sir[2] = (p & 0x0000ff);

        right_r += sir[0];
        right_g += sir[1];
        right_b += sir[2];

        rsum += right_r;
        gsum += right_g;
        bsum += right_b;

        stackpointer++;
        stackpointer %= 11;

        // The tap that becomes the new centre moves from the right sum to the left sum, which
        // keeps the invariant for the next step.
        sir = kernel[stackpointer % 11];

        left_r += sir[0];
        left_g += sir[1];
        left_b += sir[2];
        right_r -= sir[0];
        right_g -= sir[1];
        right_b -= sir[2];

        yi++;
      }
      yw += width;
    }
    // The column pass reads the row-blurred r, g and b arrays and writes into pix, so overwriting
    // pix here cannot feed back into the blur.
    for (x = 0; x < width; x++) {
      rsum = gsum = bsum = 0;
      int left_r, left_g, left_b, right_r, right_g, right_b;
      left_r = left_g = left_b = right_r = right_g = right_b = 0;
      
      int ys = -5 * width;
      for (i = -5; i <= 5; i++) {
        // A negative ys clamps the taps above row 0 to row 0 of this column.
        yi = Math.max(0, ys) + x;
        int[] sir = kernel[i + 5];

        sir[0] = r[yi];
        sir[1] = g[yi];
        sir[2] = b[yi];

        int rbs = 6 - Math.abs(i);

        rsum += r[yi] * rbs;
        gsum += g[yi] * rbs;
        bsum += b[yi] * rbs;

        if (i > 0) {
          right_r += sir[0];
          right_g += sir[1];
          right_b += sir[2];
        } else {
          left_r += sir[0];
          left_g += sir[1];
          left_b += sir[2];
        }

        if (i < hm) {
          ys += width;
        }
      }
      yi = x;
      int stackpointer = 5;
      for (y = 0; y < height; y++) {
        // Keeps each pixel's original alpha and replaces only the blurred colour channels.
        pix[yi] =
                (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

        rsum -= left_r;
        gsum -= left_g;
        bsum -= left_b;

        int[] sir = kernel[(stackpointer - 5 + 11) % 11];

        left_r -= sir[0];
        left_g -= sir[1];
        left_b -= sir[2];

        if (x == 0) {
          // Holds a row offset (row index times width) rather than a row index, so p addresses the
          // arrays directly.
          vmin[y] = Math.min(y + 6, hm) * width;
        }
        p = x + vmin[y];

        sir[0] = r[p];
        sir[1] = g[p];
        sir[2] = b[p];

        right_r += sir[0];
        right_g += sir[1];
        right_b += sir[2];

        rsum += right_r;
        gsum += right_g;
        bsum += right_b;

        stackpointer++;
        stackpointer %= 11;

        sir = kernel[stackpointer];

        left_r += sir[0];
        left_g += sir[1];
        left_b += sir[2];

        right_r -= sir[0];
        right_g -= sir[1];
        right_b -= sir[2];
        yi += width;
      }
    }

    Log.e("pix", width + " " + height + " " + wh);
    output.setPixels(pix, 0, width, 0, 0, width, height);
    return output;
  }

  // dodge blend
  private static int channelDodge(int top, int bottom) {
    // Computes top*256/(255 - bottom) and caps it at 255; a bottom of 255 gives 255. For example,
    // top 50 and bottom 55 give 12800/200 = 64, while top 100 and bottom 155 give 256, which is
    // capped to 255.
    float b = bottom;
    b = (b != 255) ? Math.min(255, ((top << 8) / (255 - b))) : 255;
    return (int) b;
  }

  /**
   * Applies Dodge blend for all pixels in base bitmap towards blend pixels
   */
  public static Bitmap dodgeBlend(Bitmap base, Bitmap blend) {
    // Both inputs are copied to ARGB_8888 so their buffers hold one int per pixel. blend needs at
    // least as many pixels as base, because the loop runs over base's pixel count.
    Bitmap overlay = base.copy(Bitmap.Config.ARGB_8888, true);
    Bitmap dst = blend.copy(Bitmap.Config.ARGB_8888, false);

    IntBuffer buffBase = IntBuffer.allocate(overlay.getWidth() * overlay.getHeight());
    overlay.copyPixelsToBuffer(buffBase);
    buffBase.rewind();

    IntBuffer buffBlend = IntBuffer.allocate(dst.getWidth() * dst.getHeight());
    dst.copyPixelsToBuffer(buffBlend);
    buffBlend.rewind();

    IntBuffer buffOut = IntBuffer.allocate(overlay.getWidth() * overlay.getHeight());
    buffOut.rewind();

    while (buffOut.position() < buffOut.limit()) {
      int filterInt = buffBlend.get();
      int srcInt = buffBase.get();

      int redValueFilter = Color.red(filterInt);
      int greenValueFilter = Color.green(filterInt);
      int blueValueFilter = Color.blue(filterInt);

      int redValueSrc = Color.red(srcInt);
      int greenValueSrc = Color.green(srcInt);
      int blueValueSrc = Color.blue(srcInt);

      // The blend pixel is the top value and the base pixel the bottom one.
      int redValueFinal = channelDodge(redValueFilter, redValueSrc);
      int greenValueFinal = channelDodge(greenValueFilter, greenValueSrc);
      int blueValueFinal = channelDodge(blueValueFilter, blueValueSrc);

      // Output alpha is always 255, whatever the inputs' alpha.
      int pixel = Color.argb(255, redValueFinal, greenValueFinal, blueValueFinal);

      buffOut.put(pixel);
    }

    buffOut.rewind();

    overlay.copyPixelsFromBuffer(buffOut);
    // Only the internal blend copy is recycled; the caller's base and blend bitmaps are left
    // untouched.
    dst.recycle();

    return overlay;
  }

  /**
   * Clears each row to transparent from its left edge up to the first black pixel <br/>
   * then from its right edge up to the last black pixel
   */
  public static Bitmap trimBorderLines(Bitmap canvasBitmap) {
    int height = canvasBitmap.getHeight();
    int width = canvasBitmap.getWidth();

    int black = Color.BLACK;

    // top-down
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int c = canvasBitmap.getPixel(x, y);
        boolean stop = true;
        // A scan stops at a black pixel. On rows 5 to height-6 it also stops at a pixel with black
        // within five rows above or below. On the top and bottom five rows, only the pixel itself
        // is tested.
        if (c != black
                && // not on a black line
                (y <= 4 || y >= height - 5 ||
                        (canvasBitmap.getPixel(x, y - 1) != black
                                && canvasBitmap.getPixel(x, y - 2) != black
                                && canvasBitmap.getPixel(x, y - 3) != black
                                && canvasBitmap.getPixel(x, y - 4) != black
                                && canvasBitmap.getPixel(x, y - 5) != black
                                && canvasBitmap.getPixel(x, y + 1) != black
                                && canvasBitmap.getPixel(x, y + 2) != black
                                && canvasBitmap.getPixel(x, y + 3) != black
                                && canvasBitmap.getPixel(x, y + 4) != black
                                && canvasBitmap.getPixel(x, y + 5) != black))) {
          // Transparent is not black, so cleared pixels never change the neighbour tests made for
          // later pixels.
          canvasBitmap.setPixel(x, y, Color.TRANSPARENT);
          stop = false;
        }
        if (stop) {
          break;
        }
      }
    }

    // buttom-up
    for (int y = height - 1; y >= 0; y--) {
      // Scans each row from its right edge, so lines are kept on both sides and only the outer
      // margins are cleared. A row with no black is cleared entirely by the first scan and again
      // by this one.
      for (int x = width - 1; x >= 0; x--) {
        int c = canvasBitmap.getPixel(x, y);
        boolean stop = true;
        if (c != black
                && // not on a black line
                (y <= 4 || y >= height - 5 ||
                        (canvasBitmap.getPixel(x, y - 1) != black
                                && canvasBitmap.getPixel(x, y - 2) != black
                                && canvasBitmap.getPixel(x, y - 3) != black
                                && canvasBitmap.getPixel(x, y - 4) != black
                                && canvasBitmap.getPixel(x, y - 5) != black
                                && canvasBitmap.getPixel(x, y + 1) != black
                                && canvasBitmap.getPixel(x, y + 2) != black
                                && canvasBitmap.getPixel(x, y + 3) != black
                                && canvasBitmap.getPixel(x, y + 4) != black
                                && canvasBitmap.getPixel(x, y + 5) != black))) {
          canvasBitmap.setPixel(x, y, Color.TRANSPARENT);
          stop = false;
        }
        if (stop) {
          break;
        }
      }
    }
    return canvasBitmap;
  }

}
