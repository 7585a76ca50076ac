/*
 * Holds a rectangle with a depth and a collision flag, both cleared on construction.
 */
package sylavel.AnimalPangPang.Util;

import android.graphics.Rect;

class Rectangle
{
 int _depth;
 Rect rec;
 boolean _isColl;
 Rectangle()
 {
  _isColl=false;
  _depth=0;
 }
}
