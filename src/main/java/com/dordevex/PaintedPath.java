/*
 * Pairs a Path with a Paint, held in two package-visible fields.
 */
package com.dordevex;

import android.graphics.Paint;
import android.graphics.Path;

public final class PaintedPath {
  Path path;
  Paint paint;
  
  PaintedPath(Path path, Paint paint) {
    this.paint = paint;
    this.path = path;
  }
}
